/*
 * Drives the app under Robolectric from launch through the star list, the picture page's gallery
 * and camera tabs, the preview and the edit screen, and asserts what each screen shows. Helpers
 * fill the media provider with generated JPEGs and register camera infos, then find resumed
 * fragments and tagged list items and send taps, shutter presses and two-finger pinches. `until`
 * polls through AppRunner.waitFor for up to 20 s. `activity` is set by openStars and `pick` by
 * openGallery, so shown, page and tap work only after those calls. DeviceCamera returns whatever
 * bytes shoot stored just before the press.
 */
package com.velderex.facewin;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.ImageView;
import android.widget.TextView;

import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.fragments.*;
import com.velderex.facewin.util.FileUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.provider.MediaStore.Images.Media.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6, pick a photo: select star, picture page, gallery, camera and preview, each from the
 * app's start. Photos are JPEGs in the host's media provider as a phone has them; the engine
 * stand-in takes a dark disc on skin for a face and a one-colour photo for none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PickPhotoTest.DeviceCamera.class)
public class PickPhotoTest {

    /** The host's camera, handing over the JPEG a device would (Robolectric's hands 0 bytes). */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Static, so it is shared by every camera: shoot sets it before each press, and it keeps
         * the last shot's bytes until the next shoot.
         */
        static byte[] jpeg;
        /**
         * The Camera being shadowed, handed back to the callback as the camera that took the shot.
         */
        @RealObject Camera real;

        /**
         * Only the JPEG callback is called, synchronously on the caller's thread; the shutter and
         * raw callbacks are ignored.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpg) {
            jpg.onPictureTaken(jpeg, real);
        }
    }

    AppRunner runner;
    MainActivity activity;
    SelectPicFragment pick;

    @Before
    public void setUp() throws Exception {
        // Set before the runner starts the app, for every test.
        System.setProperty("mdlproc.licensed", "true");
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so each test's app is stopped before the next
        // begins.
        runner.stop();
    }

    /**
     * A 300x400 skin-toned frame; with a face, a dark disc of radius 20 (40 px across) sits at its
     * centre (150, 200). galleryFaceCheck reads the width 300 back.
     */
    static byte[] jpeg(boolean face) {
        Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 160, 140));
        if (face) {
            Paint p = new Paint();
            p.setColor(Color.rgb(90, 60, 50));
            new Canvas(b).drawCircle(150, 200, 20, p);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A photo in DCIM/folder, written through the media provider as a camera app does. */
    static void photo(String folder, boolean face) throws Exception {
        byte[] data = jpeg(face);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        // nanoTime keeps names distinct when one test puts two photos in the same folder, as
        // pictureHost does in Camera.
        v.put(DISPLAY_NAME, System.nanoTime() + ".jpg");
        v.put(MIME_TYPE, "image/jpeg");
        // The gallery groups photos into folders by this path, so "Camera" and "Friends" become
        // separate folders.
        v.put(RELATIVE_PATH, "DCIM/" + folder);
        v.put(SIZE, data.length);
        v.put(DATE_TAKEN, System.currentTimeMillis());
        // The row is inserted first and its bytes written after; try-with-resources closes the
        // stream so the file is complete before any scan reads it.
        Uri uri = resolver.insert(EXTERNAL_CONTENT_URI, v);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(data);
        }
    }

    /** Camera 0 faces back, camera 1 front. */
    static void cameras(int count) {
        // The id doubles as the facing value: 0 is CAMERA_FACING_BACK and 1 is
        // CAMERA_FACING_FRONT, so cameras(2) gives one of each and cameras(0) registers none.
        for (int id = 0; id < count; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /**
     * Fails the test with `what` as its message if cond is not true within 20000 ms.
     */
    static void until(String what, Callable<Boolean> cond) throws Exception {
        assertTrue(what, AppRunner.waitFor(cond, 20000));
    }

    /** A resumed screen of this class (screens are added over each other), or null. */
    <T extends Fragment> T shown(Class<T> type) {
        return resumed(type, activity.getSupportFragmentManager());
    }

    /** A resumed page of the picture page. */
    <T extends Fragment> T page(Class<T> type) {
        // Needs `pick`, which only openGallery sets.
        return resumed(type, pick.getChildFragmentManager());
    }

    /**
     * Returns the first match in the manager's list order; a fragment still being created or torn
     * down has no view and is skipped.
     */
    static <T extends Fragment> T resumed(Class<T> type, FragmentManager manager) {
        return manager.getFragments().stream().filter(f -> type.isInstance(f) && f.isResumed() && f.getView() != null)
                .map(type::cast).findFirst().orElse(null);
    }

    /** Whether the app's toast line shows this message. */
    boolean said(int message) {
        // Compares the whole current text, so a message already replaced by a later one is not
        // seen.
        return ((TextView) activity.findViewById(R.id.text_toast)).getText().toString().equals(activity.getString(message));
    }

    /** A shown list item as the adapters tag it: of this kind, at this index (from 0) and showing this text. */
    static View item(View v, int kind, int index, String text) {
        // An invisible view hides its whole subtree. A view matches when its IndexSet tag has
        // first == kind, second == index (any index when index < 0), and its visible texts start
        // with text; "" matches any text. Example: item(letters, 0, 2, "L") finds the letter row
        // tagged (0, 2) that reads "L".
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getTag() instanceof IndexSet && ((IndexSet) v.getTag()).first == kind
                && (index < 0 || ((IndexSet) v.getTag()).second == index) && AppRunner.visibleTexts(v).startsWith(text)) {
            return v;
        }
        // Depth-first in child order, so the first match found wins; a view that is not a
        // ViewGroup skips the loop and yields null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = item(((ViewGroup) v).getChildAt(i), kind, index, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap, then a frame: the app's debounced clicks take the next tap only after it. */
    static void click(View v) throws Exception {
        v.performClick();
        // Runs the main looper's pending work, so the tap's effects are in place when this
        // returns.
        AppRunner.idle(0);
    }

    void tap(int id) throws Exception {
        click(pick.getView().findViewById(id));
    }

    /** From the app's start, the home page's first button: the star list. */
    View openStars() throws Exception {
        activity = runner.launchToHome();
        // The home screen is found by its fragment tag "Main".
        until("home", () -> activity.getSupportFragmentManager().findFragmentByTag("Main") != null);
        click(activity.getSupportFragmentManager().findFragmentByTag("Main").getView().findViewById(R.id.btn1));
        // Waits for a row of kind 1 reading "Ben", not just for the screen.
        until("star list", () -> shown(SelectManFragment.class) != null && item(shown(SelectManFragment.class).getView(), 1, -1, "Ben") != null);
        return shown(SelectManFragment.class).getView();
    }

    /** A star on the list: the picture page, on its gallery tab. */
    GalleryFragmentV2 openGallery(View stars) throws Exception {
        click(item(stars, 1, -1, "Ben"));
        // `pick` is assigned inside the condition, so it stays set for page, tap and cameraTab
        // afterwards.
        until("gallery", () -> (pick = shown(SelectPicFragment.class)) != null && page(GalleryFragmentV2.class) != null);
        return page(GalleryFragmentV2.class);
    }

    /** The gallery's grid once the scan has filled it. */
    static RecyclerView grid(GalleryFragmentV2 gallery) throws Exception {
        RecyclerView grid = gallery.getView().findViewById(R.id.recyclerview);
        // Any visible view tagged with kind 0 counts as a photo cell.
        until("photos", () -> item(grid, 0, -1, "") != null);
        return grid;
    }

    /** The camera tab, its preview running once the system hands the TextureView its surface. */
    View cameraTab() throws Exception {
        tap(R.id.text_tab_camera);
        until("camera tab", () -> page(CameraFragmentV2.class) != null);
        View camera = page(CameraFragmentV2.class).getView();
        TextureView texture = camera.findViewById(R.id.camera_view);
        // The listener is set only once the camera page wants a preview; calling
        // onSurfaceTextureAvailable with the view's own size then starts the preview, which would
        // otherwise never start.
        until("preview surface asked for", () -> texture.getSurfaceTextureListener() != null);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), texture.getWidth(), texture.getHeight());
        // The face mask becoming visible is taken as the sign that the camera has opened.
        until("camera open", () -> camera.findViewById(R.id.face_mask).getVisibility() == View.VISIBLE);
        return camera;
    }

    /** A press on the shutter button; the camera takes this photo. */
    static void shoot(View camera, boolean face) {
        // Must be set before the press, since takePicture reads it synchronously.
        DeviceCamera.jpeg = jpeg(face);
        for (int action : new int[]{ACTION_DOWN, ACTION_UP}) {
            // Down then up at (5, 5) through dispatchTouchEvent, so the button's touch handling
            // runs rather than performClick.
            camera.findViewById(R.id.camera_btn).dispatchTouchEvent(obtain(0, 0, action, 5, 5, 0));
        }
    }

    /** The preview screen once it is laid out. */
    View preview() throws Exception {
        // A width above zero means it has been laid out, so its image can be read.
        until("preview", () -> shown(PreviewFragment.class) != null && shown(PreviewFragment.class).getView().getWidth() > 0);
        return shown(PreviewFragment.class).getView();
    }

    /** Two fingers spreading threefold around the view's top-left corner. */
    static void pinch(View v) {
        pinch(v, 0, 0);
    }

    /** The same around the point (x, y) of the view. */
    static void pinch(View v, float x, float y) {
        // Pointer 0 keeps id 0 and pointer 1 gets id 1. `second` puts index 1 in the action's
        // pointer-index bits, so POINTER_DOWN and POINTER_UP refer to the second finger.
        PointerProperties[] ids = {new PointerProperties(), new PointerProperties()};
        ids[1].id = 1;
        int second = 1 << ACTION_POINTER_INDEX_SHIFT;
        // Each step is {action, pointer count, offset d}. Fingers sit at (x-d, y-d) and (x+d,
        // y+d), so their spacing per axis goes 200, 200, 400, 1200, then both lift.
        int[][] steps = {{ACTION_DOWN, 1, 100}, {ACTION_POINTER_DOWN | second, 2, 100}, {ACTION_MOVE, 2, 200},
                {ACTION_MOVE, 2, 600}, {ACTION_POINTER_UP | second, 2, 600}, {ACTION_UP, 1, 600}};
        for (int[] s : steps) {
            PointerCoords[] at = {new PointerCoords(), new PointerCoords()};
            at[0].x = x - s[2];
            at[0].y = y - s[2];
            at[1].x = x + s[2];
            at[1].y = y + s[2];
            // Only the first s[1] coordinates are used, so the first DOWN carries just pointer 0.
            // The remaining arguments are zero times, meta, buttons, unit precisions, device, edge
            // flags, source and flags.
            v.dispatchTouchEvent(obtain(0, 0, s[0], s[1], ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void selectStar() throws Exception {
        View stars = openStars();
        RecyclerView list = stars.findViewById(R.id.recyclerview), letters = stars.findViewById(R.id.recyclerview_letter);
        View strip = stars.findViewById(R.id.linear_letters);
        float y = strip.getY();
        list.scrollBy(0, 100);
        // The strip must move up by the scrolled 100 px, within 1 px.
        assertEquals("the letter strip moves with the list", y - 100, strip.getY(), 1);

        click(item(letters, 0, 2, "L"));
        // Tapping the letter at index 2 must scroll the list until position 5 or later is fully in
        // view.
        until("L scrolls to Leo's row", () -> ((LinearLayoutManager) list.getLayoutManager()).findLastCompletelyVisibleItemPosition() >= 5);
        TextView a = item(letters, 0, 0, "A").findViewById(R.id.text), l = item(letters, 0, 2, "L").findViewById(R.id.text);
        // The chosen letter is shown in a larger text size than the first one.
        assertTrue("L is highlighted", l.getTextSize() > a.getTextSize());

        // The item of kind 2 opens the feedback form, UploadInfoFragment.
        click(item(list, 2, -1, ""));
        until("feedback form", () -> shown(UploadInfoFragment.class) != null);
        activity.onBackPressed();
        until("back to the stars", () -> shown(SelectManFragment.class) != null);

        openGallery(stars);
        // The picture page receives Ben's id as its "man_id" argument.
        assertEquals("for Ben", 102, pick.getArguments().getLong("man_id"));
        tap(R.id.back_btn);
        until("back to the stars", () -> shown(SelectManFragment.class) != null);
        click(stars.findViewById(R.id.back_btn));
        until("home", () -> shown(MainFragment.class) != null);
    }

    @Test
    public void pictureHost() throws Exception {
        // Two photos in Camera and one in Friends, for three in all.
        photo("Camera", true);
        photo("Camera", true);
        photo("Friends", true);
        cameras(2);
        RecyclerView grid = grid(openGallery(openStars()));
        TextView title = pick.getView().findViewById(R.id.text_title);
        assertEquals("All pictures", title.getText().toString());

        tap(R.id.folder_area);
        until("folder list", () -> page(GallerySelectImageFolderFragment.class) != null);
        click(item(page(GallerySelectImageFolderFragment.class).getView(), 1, -1, "Friends"));
        until("Friends shown", () -> "Friends".equals(title.getText().toString()) && page(GallerySelectImageFolderFragment.class) == null);
        assertEquals("header and one row", 2, grid.getAdapter().getItemCount());

        cameraTab();
        assertEquals("", title.getText().toString());
        // With two cameras, the front one (id 1) opens first; next_btn then switches to id 0.
        assertEquals("front camera open", 1, ShadowCamera.getLastOpenedCameraId());
        tap(R.id.next_btn);
        until("switched to the back camera", () -> ShadowCamera.getLastOpenedCameraId() == 0);

        tap(R.id.text_tab_gallery);
        // The chosen folder survives the switch to the camera tab and back.
        until("gallery tab", () -> page(GalleryFragmentV2.class) != null && "Friends".equals(title.getText().toString()));
    }

    @Test
    public void galleryFaceCheck() throws Exception {
        photo("Camera", true);
        GalleryFragmentV2 gallery = openGallery(openStars());
        click(item(grid(gallery), 0, 0, ""));
        ImageView shownImage = gallery.getView().findViewById(R.id.image_show).findViewById(R.id.image);
        Bitmap photo = ((BitmapDrawable) shownImage.getDrawable()).getBitmap();
        // The shown bitmap keeps the JPEG's 300 px width.
        assertEquals("the photo is shown", 300, photo.getWidth());

        tap(R.id.next_btn);
        until("edit screen for a star", () -> shown(ChangeManFragment.class) != null);
        // Back, confirming the edit screen's leave dialog when it asks.
        for (int i = 0; i < 3 && shown(ChangeManFragment.class) != null; i++) {
            activity.onBackPressed();
            AppRunner.idle(500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                click(dialog.findViewById(R.id.right_btn));
            }
        }
        until("edit screen gone", () -> activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ChangeManFragment));
        // The bitmap the gallery showed must still be usable after the edit screen has gone.
        assertFalse("the gallery still has its photo", photo.isRecycled());
        AppRunner.screenshot(activity, "gallery-after-edit");
    }

    @Test
    public void cameraCapture() throws Exception {
        cameras(2);
        openGallery(openStars());
        shoot(cameraTab(), true);
        View preview = preview();
        Bitmap shot = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.image)).getDrawable()).getBitmap();
        // The preview shows a square cut from the 300x400 shot.
        assertEquals("centre square of the shot", shot.getWidth(), shot.getHeight());
        click(preview.findViewById(R.id.close_btn));
        until("back to the camera", () -> shown(PreviewFragment.class) == null && page(CameraFragmentV2.class) != null);
    }

    /** The app paused and back while the shot is still being checked: the camera takes the next one. */
    @Test
    public void cameraBackDuringDetection() throws Exception {
        cameras(1);
        openGallery(openStars());
        View camera = cameraTab();
        // Paused under another window, the TextureView keeps its surface, so no new one is handed over.
        Field surface = TextureView.class.getDeclaredField("mSurface");
        surface.setAccessible(true);
        surface.set(camera.findViewById(R.id.camera_view), new SurfaceTexture(0));
        // Async tasks are captured here instead of running, so detection stays pending while the
        // app is paused and resumed.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        shoot(camera, false);
        until("detection started", () -> !held.isEmpty());
        runner.controller.pause().resume();
        // The executor is restored before the held tasks run, and they run on new threads, off the
        // paused looper.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(task -> new Thread(task).start());
        until("camera says no face", () -> said(R.string.camera_no_face_found));
        // After the no-face message, a second shot must still reach the preview.
        AppRunner.idle(1000);
        shoot(camera, true);
        preview();
    }

    @Test
    public void previewToEdit() throws Exception {
        cameras(1);
        openGallery(openStars());
        shoot(cameraTab(), true);
        click(preview().findViewById(R.id.camera_btn));
        until("edit screen for a star", () -> shown(ChangeManFragment.class) != null);
        // Two entries in the pictures folder after the edit screen opens.
        assertEquals("the photo and its original in the pictures folder", 2, FileUtils.getPicturesDir().list().length);
    }

    /** The preview's photo, as shot or zoomed in on its face, cannot be copied to the pictures folder. */
    void previewSaveFails(boolean zoomed) throws Exception {
        cameras(1);
        openGallery(openStars());
        shoot(cameraTab(), true);
        View preview = preview();
        // A file where the pictures folder goes: no copy can be made there.
        File folder = FileUtils.getPicturesDir();
        // Both calls must succeed: the folder is deleted and a plain file takes its name.
        assertTrue(folder.delete() && folder.createNewFile());
        if (zoomed) {
            View image = preview.findViewById(R.id.image);
            // Zooms around the image's centre, where the disc is.
            pinch(image, image.getWidth() / 2f, image.getHeight() / 2f);
        }
        click(preview.findViewById(R.id.camera_btn));
        // A failed copy is reported with the same no-face message.
        until("the failure is said", () -> said(R.string.preview_no_face_found));
        assertNull(shown(ChangeManFragment.class));
    }

    @Test
    public void previewThatCannotBeSavedOpensNoEditScreen() throws Exception {
        previewSaveFails(false);
    }

    @Test
    public void zoomedPreviewThatCannotBeSavedOpensNoEditScreen() throws Exception {
        previewSaveFails(true);
    }

    /** The panel's button asks the system; the user allows it there and the app finds it on resume. */
    void askAndAllow(View page, String permission) throws Exception {
        // The panel's button must be on screen before the tap.
        assertTrue("the permission panel", page.findViewById(R.id.granted_btn).isShown());
        click(page.findViewById(R.id.granted_btn));
        // The tap must ask the system for exactly this one permission.
        assertArrayEquals(new String[]{permission}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // Pausing and resuming stands for the system's dialog closing; the page rechecks the
        // permission on resume.
        runner.controller.pause().resume();
    }

    @Test
    public void noPermission() throws Exception {
        photo("Camera", true);
        cameras(1);
        View stars = openStars();
        // Denied after the star list opens and before the picture page asks.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        askAndAllow(openGallery(stars).getView(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grid(page(GalleryFragmentV2.class));

        tap(R.id.text_tab_camera);
        until("camera tab", () -> page(CameraFragmentV2.class) != null);
        View camera = page(CameraFragmentV2.class).getView();
        askAndAllow(camera, Manifest.permission.CAMERA);
        until("camera preview shown", () -> camera.findViewById(R.id.camera_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void noFace() throws Exception {
        photo("Camera", false);
        cameras(1);
        click(item(grid(openGallery(openStars())), 0, 0, ""));
        tap(R.id.next_btn);
        until("gallery says no face", () -> said(R.string.preview_no_face_found));

        View camera = cameraTab();
        shoot(camera, false);
        until("camera says no face", () -> said(R.string.camera_no_face_found));
        assertNull(shown(PreviewFragment.class));
        shoot(camera, true);
        View preview = preview();

        // Zooms around the top-left corner, away from the centred disc, so the zoomed crop has no
        // face.
        pinch(preview.findViewById(R.id.image));
        click(preview.findViewById(R.id.camera_btn));
        until("the zoomed-in corner has no face", () -> said(R.string.preview_no_face_found));
        assertNull(shown(ChangeManFragment.class));
    }

    @Test
    public void emptyFolderAndNoCamera() throws Exception {
        GalleryFragmentV2 gallery = openGallery(openStars());
        // No photos were added, so the gallery says so and shows no cell.
        until("empty gallery tip", () -> said(R.string.gallery_picture_error));
        assertNull(item(gallery.getView(), 0, -1, ""));
        tap(R.id.folder_area);
        AppRunner.idle(500);
        // With no folders, tapping the folder area opens no list.
        assertNull("no folders to list", page(GallerySelectImageFolderFragment.class));

        tap(R.id.text_tab_camera);
        until("no camera tip", () -> said(R.string.camera_error_tip));
        // No camera is registered, so the shutter button stays disabled.
        assertFalse(page(CameraFragmentV2.class).getView().findViewById(R.id.camera_btn).isEnabled());
    }
}
