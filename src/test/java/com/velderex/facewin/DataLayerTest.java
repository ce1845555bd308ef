/*
 * Runs HomeDataLoader without an activity against the StandInServer an AppRunner starts, then
 * reads what ResponseCache holds. load sets a callback, starts the shared loader and joins it for
 * at most 30 s before reading the result.
 */
package com.velderex.facewin;

import android.content.Context;

import com.velderex.facewin.repository.ResponseCache;
import com.velderex.facewin.tasks.HomeDataLoader;
import com.velderex.facewin.util.FileUtils;
import com.velderex.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The home data load through the app's loader against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    AppRunner runner;
    Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        runner.stop();
    }

    boolean load() throws Exception {
        final boolean[] loaded = new boolean[1];
        HomeDataLoader loader = HomeDataLoader.getInstance(context);
        loader.setCallback(new HomeDataLoader.LoadCallback() {
            @Override
            public void onLoaded(boolean success) {
                // If the loader hasn't called back within the join, load returns false.
                loaded[0] = success;
            }
        });
        loader.start();
        loader.join(30000);
        return loaded[0];
    }

    @Test
    public void homeLoadFillsTheCachesAndUnchangedSignsReloadNothing() throws Exception {
        runner = new AppRunner();
        assertTrue(load());
        assertEquals(8, ResponseCache.getMainPage(context).getObj().getCarousel().size());
        assertNotNull(ResponseCache.getMenStars(context).getObj());
        assertNotNull(ResponseCache.getHairPage(context).getObj());
        assertNotNull(ResponseCache.getStylePage(context).getObj());
        assertNotNull(ResponseCache.getPartsPage(context).getObj());
        assertNotNull(ResponseCache.getKidsPage(context).getObj());
        assertNotNull(ResponseCache.getResultPage(context).getObj());
        File mainPage = new File(FileUtils.getCacheDir(context), "main_page.fw");
        // An old modification time (1000 ms) marks the file, so the second load can be shown not
        // to rewrite it.
        assertTrue(mainPage.setLastModified(1000));

        load();
        List<StandInServer.Hit> home = runner.server.getHits("/api200/home/page");
        // Two hits: the first load asked with obj, the second without as the signs were unchanged,
        // and the file kept its time and its eight carousel items.
        assertEquals(2, home.size());
        assertTrue(home.get(0).withObj);
        assertFalse(home.get(1).withObj);
        assertEquals(1000, mainPage.lastModified());
        assertEquals(8, ResponseCache.getMainPage(context).getObj().getCarousel().size());
    }

    @Test
    public void resultFileCutShortGivesWayToTheBundledDefault() throws Exception {
        runner = new AppRunner();
        // Cleared first, so the read below must come from the file written next.
        ResponseCache.clearResultPage(context);
        File resultPage = new File(FileUtils.getCacheDir(context), "result.fw");
        FileUtils.writeStringToFile("{\"code\":0,\"message\":\"ok\",\"obj\":{\"res", resultPage);
        // The JSON stops mid-key and can't parse, yet the read still gives a valid page, and the
        // broken file is deleted.
        assertTrue(ResponseCache.isValidResultPage(ResponseCache.getResultPage(context)));
        assertFalse(resultPage.exists());
    }
}
