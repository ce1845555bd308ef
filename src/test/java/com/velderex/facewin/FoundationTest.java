/*
 * Checks the lower-level rules the screen tests depend on, each against Robolectric's application
 * context. FileUtils.unzip must keep every entry inside the target folder. TemplateCache must
 * refuse a download that cannot be unzipped. A HomePageResponse parsed by JsonUtils must come back
 * equal from a Parcel. The Fresco views must keep their rounding and give each blur radius its own
 * cache key. The face engine must start only once the licence property is set. Archives are built
 * on the fly by zip() in the shared cache folder.
 */
package com.velderex.facewin;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.datas.responses.HomePageResponse;
import com.velderex.facewin.repository.TemplateCache;
import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.util.JsonUtils;
import com.velderex.facewin.util.Md5Utils;
import com.velderex.mdlfresco.views.MDLBlurDraweeView;
import com.velderex.mdlfresco.views.MDLDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the data and engine layers rest on. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    /**
     * Robolectric's application; its cache folder holds every archive and file these tests write.
     */
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a one-entry archive whose entry holds the three bytes "tpl". The archive is named by
     * the entry's length, so "a/T1.cfg" gives 8.zip and "../escaped.cfg" gives 14.zip, and two
     * entries of equal length would share one file.
     */
    File zip(String entry) throws IOException {
        File zip = new File(context.getCacheDir(), entry.length() + ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry(entry));
        out.write("tpl".getBytes(StandardCharsets.UTF_8));
        // Closing finishes the archive, writing its directory; the readers below open the file
        // only after this.
        out.close();
        return zip;
    }

    @Test
    public void unzipWritesIntoAFolderWithoutTrailingSeparatorAndRefusesEntriesOutsideIt() throws Exception {
        // getAbsolutePath has no trailing separator, so the unzip must join the folder and entry
        // names itself.
        File dir = new File(context.getCacheDir(), "T1");
        FileUtils.unzip(zip("a/T1.cfg"), dir.getAbsolutePath());
        assertEquals("tpl", new String(Files.readAllBytes(new File(dir, "a/T1.cfg").toPath()), StandardCharsets.UTF_8));
        try {
            // This entry would resolve to the cache folder's escaped.cfg, one level above T1;
            // unzip has to throw before writing it.
            FileUtils.unzip(zip("../escaped.cfg"), dir.getAbsolutePath());
            fail();
        } catch (IOException expected) {
            // The check sits in the catch, so it runs only once the refusal has happened, and
            // proves nothing was written first.
            assertFalse(new File(context.getCacheDir(), "escaped.cfg").exists());
        }
    }

    @Test
    public void templateZipThatFailsToUnzipIsNotTakenAsCached() throws Exception {
        // Keeps only the first half of a valid archive: from N bytes, N / 2 remain, which leaves a
        // file that cannot be unzipped.
        byte[] whole = Files.readAllBytes(zip("T2.cfg").toPath());
        File downloaded = new File(context.getCacheDir(), "T2.zip");
        Files.write(downloaded.toPath(), Arrays.copyOf(whole, whole.length / 2));
        String url = "http://127.0.0.1/materials/T2.zip";
        // The checksum is taken from the truncated file itself, so it matches and only the unzip
        // failure can reject the install, which answers null.
        assertEquals(null, TemplateCache.installDownloaded(context, downloaded, url, Md5Utils.md5File(downloaded)));
        assertFalse(TemplateCache.isTemplateCached(context, url));
    }

    @Test
    public void responseParsedFromJsonSurvivesAParcel() throws Exception {
        InputStream in = context.getAssets().open("default_main.json");
        // The "\\A" delimiter makes Scanner return the whole stream as one token.
        String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        HomePageResponse response = JsonUtils.fromJson(json, HomePageResponse.class);
        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        // Rewinds to the start; without it createFromParcel would read from the end of what was
        // written.
        parcel.setDataPosition(0);
        HomePageResponse copy = HomePageResponse.CREATOR.createFromParcel(parcel);
        assertTrue(copy.isOk());
        assertEquals(response.getObj().getCarousel().size(), copy.getObj().getCarousel().size());
        // Index 4 requires the asset to hold at least five buttons.
        assertEquals(response.getObj().getButtons().get(4).getTitle(), copy.getObj().getButtons().get(4).getTitle());
        // Malformed JSON gives null rather than an exception.
        assertEquals(null, JsonUtils.fromJson("{not json", HomePageResponse.class));
    }

    @Test
    public void frescoViewsKeepTheirRoundingAndBlurRadius() {
        MDLDraweeView rounded = new MDLDraweeView(context);
        // The file does not exist; only the rounding passed alongside is checked, so no image has
        // to load.
        rounded.loadFile(new File(context.getCacheDir(), "a.jpg").getPath(), RoundingParams.asCircle());
        assertTrue(rounded.getHierarchy().getRoundingParams().getRoundAsCircle());

        final List<CacheKey> keys = new ArrayList<>();
        // Subclass records the postprocessor cache key of every request the view builds.
        MDLBlurDraweeView blurred = new MDLBlurDraweeView(context, null) {
            @Override
            protected ImageRequestBuilder buildRequest(Uri uri) {
                ImageRequestBuilder request = super.buildRequest(uri);
                keys.add(request.getPostprocessor().getPostprocessorCacheKey());
                return request;
            }
        };
        // Radii 4 and 12 each build one request; their keys must differ, or Fresco's cache could
        // serve one radius's blur for the other.
        for (int radius : new int[]{4, 12}) {
            blurred.setBlurRadius(radius);
            blurred.setImageUrl("http://127.0.0.1/a.jpg");
        }
        assertNotEquals(keys.get(0), keys.get(1));
    }

    @Test
    public void engineRefusesUntilLicensedAndNeedsItsModels() {
        // Without the licence property initFaceEngine answers -2 and the engine stays
        // uninitialised.
        assertEquals(-2, TemplateCache.initFaceEngine(context));
        assertFalse(FaceChangeInterface.IsInited());
        System.setProperty("mdlproc.licensed", "true");
        try {
            // Init pointed at the bare cache folder answers -3, while initFaceEngine, given only
            // the context, answers 0 and leaves the engine usable.
            assertEquals(-3, FaceChangeInterface.Init(context, context.getCacheDir().getAbsolutePath()));
            assertEquals(0, TemplateCache.initFaceEngine(context));
            assertTrue(FaceChangeInterface.IsInited() && FaceChangeInterface.IsFunctionValid());
        } finally {
            // Cleared in finally so later tests in the same JVM start unlicensed even if an
            // assertion fails.
            System.clearProperty("mdlproc.licensed");
        }
    }
}
