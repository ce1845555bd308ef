/*
 * Walks each edit screen from the app's start. setUp marks the engine licensed through a system
 * property, waits out a HomeDataLoader left by an earlier test and starts an AppRunner. Each test
 * calls openEditor first, which goes through home, picker and gallery photo to the edit screen and
 * keeps the activity and first shown bitmap in fields the other helpers read. Tests then tap
 * template cells found by their IndexSet tags, wait with expect, and check pixels, the app's toast
 * line, dialogs, the server's hits and, through saveAndCheck, the saved JPEG's watermark and
 * logged save.
 */
package com.velderex.facewin;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.fragments.*;
import com.velderex.facewin.repository.TemplateCache;
import com.velderex.facewin.tasks.HomeDataLoader;
import com.velderex.facewin.util.FileUtils;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/**
 * The edit screens from the app's start (home, star, gallery photo), with templates downloaded from
 * the backend stand-in and applied by the engine stand-in, licensed here.
 */
@RunWith(RobolectricTestRunner.class)
public class EditScreensTest {

    AppRunner runner;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // unlicense switches it off just long enough for one initFaceEngine call.
        System.setProperty("mdlproc.licensed", "true");
        // A home data load left running by an earlier test would be reused with its old backend.
        AppRunner.waitFor(() -> HomeDataLoader.peekInstance() == null, 20000);
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void starFaceChange() throws Exception {
        openEditor(1);
        // The star's first template is not on the phone: it downloads, then applies (the photo's
        // blue left edge gives way to the template's colour).
        expect(() -> far(shown().getPixel(0, 0), Color.rgb(0, 90, 255)));
        Bitmap first = shown();
        tap(R.id.recyclerview_letter, 0, 2);
        tap(R.id.recyclerview_man, 1, 2);
        click(view(R.id.bottom_up));
        download(2, 1);
        // One hit only: tapping the cell again to apply fetches nothing more.
        assertEquals(1, runner.server.getHits("/materials/star_1106.zip").size());
        tap(R.id.recyclerview, 2, 1);
        // Compared by reference: any new bitmap on the image view counts.
        expect(() -> shown() != first);
        saveAndCheck(1106);
        activity.onBackPressed();
        expect(() -> AppRunner.top(activity) instanceof ChangeManFragment);
        // Back closes the template panel, then asks to leave; leaving pops to the picture picker.
        for (int i = 0; i < 2 && dialog() == null; i++) {
            activity.onBackPressed();
            AppRunner.idle(500);
        }
        assertTrue(AppRunner.visibleTexts(dialog().getWindow().getDecorView()).contains(activity.getString(R.string.change_exit_dialog_title)));
        click(dialog().findViewById(R.id.right_btn));
        expect(() -> AppRunner.top(activity) instanceof SelectPicFragment);
    }

    @Test
    public void features() throws Exception {
        openEditor(2);
        applyTemplate(0, 1);
        // Holding contrast shows the original over the result.
        expect(() -> view(R.id.contrast).getAlpha() == 1f);
        // Each touch is a single event at (1,1); down shows the original fully, up hides it.
        touch(view(R.id.contrast), MotionEvent.ACTION_DOWN);
        assertEquals(1f, view(R.id.origin_image).getAlpha(), 0f);
        touch(view(R.id.contrast), MotionEvent.ACTION_UP);
        assertEquals(0f, view(R.id.origin_image).getAlpha(), 0f);
        // Position 0 puts the original eyes back.
        tap(R.id.recyclerview, 1, 0);
        // Compared by pixels: the restored image must equal the photo exactly.
        expect(() -> Arrays.equals(pixels(shown()), pixels(photo)));
        click(view(R.id.btn_face_area));
        applyTemplate(0, 1);
        saveAndCheck(2107);
    }

    @Test
    public void hair() throws Exception {
        openEditor(3);
        click(view(R.id.btn_medium_area));
        download(0, 0);
        // A second template tapped while the first is still applied is not taken.
        Bitmap before = shown();
        download(0, 1);
        find(R.id.recyclerview, 0, 1).performClick();
        // ButterKnife's debouncer turns clicks off after one until posted work turns them back on;
        // setting its static enabled field lets the next tap through without running the looper.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        find(R.id.recyclerview, 0, 0).performClick();
        // The shown image changes, and the save below reports a single template.
        expect(() -> !Arrays.equals(pixels(shown()), pixels(before)));
        // A tab switch does not change which template the save reports.
        click(view(R.id.btn_bob_area));
        saveAndCheck(3104);
    }

    @Test
    public void style() throws Exception {
        openEditor(4);
        applyTemplate(0, 1);
        // The second bottom tab is opened before saving; the save still reports the template
        // applied earlier.
        click(((ViewGroup) view(R.id.bottom_tab)).getChildAt(1));
        saveAndCheck(4102);
    }

    /** Each edit screen, shown again once the engine is no longer valid, leaves for the picker. */
    @Test
    public void engineGateLeaves() throws Exception {
        for (int type = 1; type <= 4; type++) {
            if (type > 1) {
                // Types after the first get a fresh runner, and so a fresh activity and server.
                runner.stop();
                runner = new AppRunner();
            }
            openEditor(type);
            runner.controller.pause().stop();
            unlicense();
            // Stopped, made unlicensed, then brought back: the screen must notice on its return
            // and leave for the picker.
            runner.controller.restart().resume();
            expect(() -> AppRunner.top(activity) instanceof SelectPicFragment);
        }
    }

    /** A template whose zip does not match the page's md5, then one with the network gone. */
    @Test
    public void downloadFailures() throws Exception {
        String page = new String(Files.readAllBytes(new File("stubs/server/data/hair_page.json").toPath()), "UTF-8");
        // The altered page goes into this runner's work folder before openEditor, so it is in
        // place when the home data loads.
        Files.write(new File(workDir(), "hair_page.json").toPath(),
                page.replace("{md5:hair_3101}", "0123456789abcdef0123456789abcdef").getBytes("UTF-8"));
        openEditor(3);
        String error = activity.getString(R.string.download_template_error);
        tap(R.id.recyclerview, 0, 0);
        expect(() -> toast().equals(error));
        // After the failure the cell still shows its download tip and no image path is stored for
        // the zip.
        assertEquals(View.VISIBLE, find(R.id.recyclerview, 0, 0).findViewById(R.id.download_tip).getVisibility());
        assertNull(TemplateCache.findImagePath(activity, runner.server.getBaseUrl() + "/materials/hair_3101.zip"));
        // Waits for the first toast to fade, so the next equals check sees a new one.
        expect(() -> toast().isEmpty());
        // With the server stopped the second download cannot connect.
        runner.server.stop();
        tap(R.id.recyclerview, 0, 1);
        expect(() -> toast().equals(error));
    }

    /** The engine refuses: parts other than the face are refused, the face change fails. */
    @Test
    public void engineFailure() throws Exception {
        openEditor(2);
        // Unlicensed before any template is tapped in this editor.
        unlicense();
        download(0, 1);
        tap(R.id.recyclerview, 0, 1);
        expect(() -> toast().equals(activity.getString(R.string.change_part_disable)));
        click(view(R.id.btn_face_area));
        download(0, 1);
        tap(R.id.recyclerview, 0, 1);
        expect(() -> toast().equals(activity.getString(R.string.change_error)));
        // assertSame: the image still holds the very bitmap openEditor recorded.
        assertSame(photo, shown());
    }

    // ---------------------------------------------------------------------------------------

    /** Home buttons 1-4 (their types) and the edit screens they lead to. */
    static final int[] BUTTONS = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
    /**
     * Indexed by type minus one, in step with BUTTONS.
     */
    static final Class<?>[] SCREENS = {ChangeManFragment.class, ChangeOrganFragment.class, ChangeHairFragment.class, ChangeStyleFragment.class};
    /**
     * The first bitmap the edit screen shows, set by openEditor and compared against later.
     */
    Bitmap photo;

    /** Home, the kind's button (then a star), the phone's photo in the gallery, next: the edit screen. */
    void openEditor(int type) throws Exception {
        activity = runner.launchToHome();
        // The home data (the template pages) loaded from this run's backend.
        expect(() -> HomeDataLoader.peekInstance() == null && !HomeDataLoader.isLoadTimeExpired());
        addPhoto();
        click(activity.findViewById(BUTTONS[type - 1]));
        if (type == 1) {
            expect(() -> AppRunner.top(activity) instanceof SelectManFragment);
            // Second index -1 taps the first cell found with first index 1, in layout order.
            tap(R.id.recyclerview, 1, -1);
        }
        expect(() -> AppRunner.top(activity) instanceof SelectPicFragment);
        tap(R.id.recyclerview, 0, 0);
        // next_btn turns fully opaque once a photo is chosen.
        expect(() -> view(R.id.next_btn).getAlpha() == 1);
        click(view(R.id.next_btn));
        expect(() -> SCREENS[type - 1].isInstance(AppRunner.top(activity)) && AppRunner.top(activity).isResumed());
        photo = shown();
    }

    /** A camera JPEG on external storage and its MediaStore row; its colours vary across only. */
    void addPhoto() throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/IMG_0001.jpg");
        file.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 480 * 640; x++) {
            // Pixel x sits at column x % 480, row x / 480; column 0 is rgb(0, 90, 255) and column
            // 240 is rgb(127, 90, 128), so starFaceChange can test the top-left pixel.
            bmp.setPixel(x % 480, x / 480, Color.rgb(x % 480 * 255 / 480, 90, 255 - x % 480 * 255 / 480));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        AppRunner.addToMediaStore(file);
    }

    /** The first tap on a template not on the phone downloads it, the second applies it. */
    void applyTemplate(int kind, int position) throws Exception {
        Bitmap before = shown();
        download(kind, position);
        tap(R.id.recyclerview, kind, position);
        // A pixel comparison, so only a change of content counts.
        expect(() -> !Arrays.equals(pixels(shown()), pixels(before)));
    }

    void download(int kind, int position) throws Exception {
        tap(R.id.recyclerview, kind, position);
        // Done when the cell's download tip is no longer visible.
        expect(() -> find(R.id.recyclerview, kind, position).findViewById(R.id.download_tip).getVisibility() != View.VISIBLE);
    }

    /** The result screen, a JPEG with the logo in Pictures/FaceWin, the save logged with the template. */
    void saveAndCheck(long templateId) throws Exception {
        click(view(R.id.save_btn));
        expect(() -> AppRunner.top(activity) instanceof SavePicResultFragment);
        File[] saved = FileUtils.getPicturesDir().listFiles();
        assertEquals(1, saved.length);
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // The first two bytes are the JPEG start-of-image marker.
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        // The logo sits in the lower left corner; the same columns at the top are unmarked.
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The box is the lower-left logo area: for a 480-wide image pad = 12, lw = 120 and lh =
        // 120 * 60 / 160 = 45, so 5400 pixels.
        int w = b.getWidth(), h = b.getHeight(), pad = Math.round(0.025f * w), lw = w / 4, lh = lw * 60 / 160, marked = 0;
        for (int i = 0; i < lw * lh; i++) {
            // Each box pixel is compared with the one at the same offset in a box the same
            // distance from the top.
            marked += far(b.getPixel(pad + i % lw, h - pad - lh + i / lw), b.getPixel(pad + i % lw, pad + i / lw)) ? 1 : 0;
        }
        // More than a twentieth must differ: over 270 of 5400 in the example above.
        assertTrue("watermark", marked > lw * lh / 20);
        // Saves are logged as imgSave:<id>, for example imgSave:1106 for the star test.
        expect(() -> runner.server.getActions().toString().contains("imgSave:" + templateId));
    }

    /** The engine made invalid, as the app's own start finds it without a licence. */
    void unlicense() {
        System.setProperty("mdlproc.licensed", "false");
        // initFaceEngine must return -2 while unlicensed; the property is set back straight after.
        assertEquals(-2, TemplateCache.initFaceEngine(activity));
        System.setProperty("mdlproc.licensed", "true");
    }

    /** AppRunner's stand-in work folder: the newest under target/standin. */
    File workDir() {
        File newest = null;
        for (File f : new File("target/standin").listFiles()) {
            // Names are AppRunner's nanoTime values, so the largest number is the newest folder.
            newest = newest == null || Long.parseLong(f.getName()) > Long.parseLong(newest.getName()) ? f : newest;
        }
        return newest;
    }

    View view(int id) {
        Fragment top = AppRunner.top(activity);
        // Null with no fragment or no view on top; inside expect the exception this causes counts
        // as not yet.
        return top == null || top.getView() == null ? null : top.getView().findViewById(id);
    }

    Bitmap shown() {
        // Throws until the image view holds a BitmapDrawable; expect treats that as not yet.
        return ((BitmapDrawable) ((ImageView) view(R.id.image)).getDrawable()).getBitmap();
    }

    static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    static boolean far(int a, int b) {
        // Sums red and blue differences, leaving out green, which is 90 across the whole test
        // photo: rgb(40, 90, 200) against rgb(0, 90, 255) gives 40 + 55 = 95, which is far.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.blue(a) - Color.blue(b)) > 60;
    }

    /** The view in the top screen's list tagged IndexSet(first, second); second -1 takes any. */
    View find(int listId, int first, int second) {
        return find(view(listId), first, second);
    }

    static View find(View v, int first, int second) {
        Object tag = v == null ? null : v.getTag();
        if (tag instanceof IndexSet && ((IndexSet) tag).first == first && (second < 0 || ((IndexSet) tag).second == second)) {
            return v;
        }
        View found = null;
        // Depth-first: the loop stops at the first child subtree holding a match, and a match's
        // own children are not searched.
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), first, second);
        }
        return found;
    }

    /** Taps the list cell once it is laid out. */
    void tap(int listId, int first, int second) throws Exception {
        expect(() -> find(listId, first, second) != null);
        // find runs again after the wait, so the view clicked is the one laid out now.
        click(find(listId, first, second));
    }

    static void click(View v) throws Exception {
        // performClick false means no listener took the click; idle(0) then runs what the click
        // posted.
        assertTrue(v.performClick());
        AppRunner.idle(0);
    }

    static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the newest dialog is looked at; a dismissed one gives null.
        return d != null && d.isShowing() ? d : null;
    }

    /** The app's toast line while it shows, else "". */
    String toast() {
        TextView t = activity.findViewById(R.id.text_toast);
        // Alpha 0 counts as gone, so a faded toast reads as empty.
        return t.getAlpha() > 0 ? t.getText().toString() : "";
    }

    /** Lets the app run until cond holds (at most 30 s); fails naming the screen shown otherwise. */
    void expect(Callable<Boolean> cond) throws Exception {
        if (!AppRunner.waitFor(() -> {
            try {
                return cond.call();
            } catch (RuntimeException e) {
                // Runtime exceptions count as not yet, so conditions may touch views that don't
                // exist yet.
                return false;
            }
        }, 30000)) {
            // On timeout the message names the top fragment and every visible text of the window.
            fail(AppRunner.top(activity) + ": " + AppRunner.visibleTexts(activity.getWindow().getDecorView()));
        }
    }
}
