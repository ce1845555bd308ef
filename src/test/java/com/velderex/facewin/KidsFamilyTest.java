/*
 * Walks the kids and family-photo screens as a user would, from launch with the licence property
 * set and a camera photo added to the media store. It covers choosing a parent, generating a kid's
 * face, saving and sharing the result, building a family photo, and what happens when the engine
 * or the pictures folder breaks. start() must run first in every test, since it creates the runner
 * and activity that tearDown and all helpers use. Views are found by text or predicate under the
 * top fragment and tapped with idle pauses; waitFor polls for up to 20 seconds.
 */
package com.velderex.facewin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.models.StarObject;
import com.velderex.facewin.fragments.*;
import com.velderex.facewin.repository.TemplateCache;
import com.velderex.facewin.views.FacewinFamilyPhotoLayout;
import com.velderex.facewin.views.FacewinTouchImageView;
import com.velderex.mdlfresco.views.MDLDraweeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Kids and family photo (issue 8), from the app's start with the engine licensed by the test. */
@RunWith(RobolectricTestRunner.class)
public class KidsFamilyTest {

    AppRunner runner;
    MainActivity activity;
    /**
     * The public Pictures/FaceWin folder, where saved and shared pictures are expected.
     */
    final File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FaceWin");

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void selectParent() throws Exception {
        start();
        tap(text(null, "生宝宝"));
        // The entry sits at the end of the list, so scrolledList() scrolls there first.
        tap(text(scrolledList(), "Bella"));
        Fragment pick = show(SelectPicFragment.class);
        // This parent opens the photo picker with change type 5 and template 502.
        assertEquals(5, pick.getArguments().getInt("change_type"));
        assertEquals(502, pick.getArguments().getLong("template_id"));
        back(SelectManForKidsFragment.class);
        // The row tagged with an IndexSet whose first field is 2 opens the upload screen instead.
        tap(find(scrolledList(), v -> v.getTag() instanceof IndexSet && ((IndexSet) v.getTag()).first == 2));
        show(UploadInfoFragment.class);
        back(SelectManForKidsFragment.class);
        tap(top().getView().findViewById(R.id.back_btn));
        show(MainFragment.class);
    }

    @Test
    public void generateKid() throws Exception {
        GenerateKidsFragment kids = toGenerate();
        // Bitmaps are compared by identity: each new generation must put a new bitmap in the view.
        Bitmap adam = shown(kids);
        tap(text(kids.getView(), "Bella"));
        waitFor(() -> shown(kids) != adam);
        Bitmap bella = shown(kids);
        tap(kids.getView().findViewById(R.id.refresh_btn));
        waitFor(() -> shown(kids) != bella);
        // Back with an unsaved result asks first; "Stay" keeps the screen.
        activity.onBackPressed();
        View leave = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppRunner.visibleTexts(leave).contains("Leave without saving?"));
        tap(text(leave, "Stay"));
        tap(kids.getView().findViewById(R.id.save_btn));
        Fragment result = show(SavePicResultForKidsFragment.class);
        assertEquals("Bella", ((StarObject) result.getArguments().getParcelable("star_obj")).getTitle());
        // The result file must be inside the pictures folder.
        assertEquals(pictures, new File(result.getArguments().getString("result_path")).getParentFile());
        back(GenerateKidsFragment.class);
        // Back from the generate screen asks again, and "Leave" returns to the photo picker.
        activity.onBackPressed();
        tap(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Leave"));
        show(SelectPicFragment.class);
    }

    @Test
    public void kidsResult() throws Exception {
        Fragment result = toResult();
        View image = result.getView().findViewById(R.id.image);
        // The result image must be laid out and hold a bitmap with a width.
        assertTrue(image.getWidth() > 0 && bitmap(image).getWidth() > 0);
        tap(result.getView().findViewById(R.id.share_wx));
        // Sharing to the chat app reports that it is not installed; "more" hands the result file
        // itself to the chooser.
        waitFor(() -> "WeChat is not installed".equals(toast()));
        tap(result.getView().findViewById(R.id.share_more));
        assertEquals(result.getArguments().getString("result_path"), sharedFile());
        tap(result.getView().findViewById(R.id.back_btn));
        // Saving again and then pressing home returns straight to the home screen.
        tap(show(GenerateKidsFragment.class).getView().findViewById(R.id.save_btn));
        tap(show(SavePicResultForKidsFragment.class).getView().findViewById(R.id.home_btn));
        show(MainFragment.class);
    }

    @Test
    public void familyPhoto() throws Exception {
        // Tapping the image area opens the family photo creator.
        tap(toResult().getView().findViewById(R.id.image_area));
        FamilyPhotoCreatorFragment family = familyShown();
        tap(family.getView().findViewById(R.id.share_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_more));
        assertEquals(pictures, new File(sharedFile()).getParentFile());
        tap(family.getView().findViewById(R.id.save_btn));
        waitFor(() -> "Picture saved".equals(toast()));
        // Three files: the kid's result saved on the way in, the family photo written for sharing,
        // and the family photo saved.
        assertEquals(3, pictures.listFiles().length);
        // A type other than the wide one (1) lays out the tall template and loads its photos.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/IMG_0001.jpg");
        ((FacewinFamilyPhotoLayout) family.getView().findViewById(R.id.view_container)).setPhotoData(2, photo.getPath(), photo.getPath());
        familyShown();
        back(SavePicResultForKidsFragment.class);
    }

    @Test
    public void engineAndSnapshotFailures() throws Exception {
        GenerateKidsFragment kids = toGenerate();
        Bitmap before = shown(kids);
        // The parent's template as a broken download leaves it: the engine cannot read it.
        new FileOutputStream(TemplateCache.findImagePath(activity, runner.server.getBaseUrl() + "/materials/parent_5201.zip")).close();
        tap(kids.getView().findViewById(R.id.refresh_btn));
        waitFor(() -> "The face change failed, please try another template".equals(toast()));
        // After the failure the old bitmap stays, the very same object.
        assertSame(before, shown(kids));

        tap(kids.getView().findViewById(R.id.save_btn));
        tap(show(SavePicResultForKidsFragment.class).getView().findViewById(R.id.image_area));
        FamilyPhotoCreatorFragment family = familyShown();
        // The pictures folder can no longer be written.
        for (File f : pictures.listFiles()) f.delete();
        assertTrue(pictures.delete() && pictures.createNewFile());
        tap(family.getView().findViewById(R.id.save_btn));
        waitFor(() -> "Saving the picture failed".equals(toast()));
        tap(family.getView().findViewById(R.id.share_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_more));
        waitFor(() -> "Share failed".equals(toast()));
    }

    // ---- the path as a user takes it ----

    GenerateKidsFragment toGenerate() throws Exception {
        start();
        tap(text(null, "生宝宝"));
        show(SelectManForKidsFragment.class);
        tap(text(null, "Adam 的宝宝"));
        show(SelectPicFragment.class);
        // Picks the first photo, the one tagged with first field 0.
        tap(find(null, v -> v.getTag() instanceof IndexSet && ((IndexSet) v.getTag()).first == 0));
        // Taken before moving on, to compare pixels with the generated image.
        Bitmap photo = bitmap(find(null, v -> v instanceof FacewinTouchImageView));
        tap(activity.findViewById(R.id.next_btn));
        GenerateKidsFragment kids = show(GenerateKidsFragment.class);
        // The photo is shown until the kid's face replaces it.
        waitFor(() -> !shown(kids).sameAs(photo));
        return kids;
    }

    Fragment toResult() throws Exception {
        tap(toGenerate().getView().findViewById(R.id.save_btn));
        return show(SavePicResultForKidsFragment.class);
    }

    FamilyPhotoCreatorFragment familyShown() throws Exception {
        FamilyPhotoCreatorFragment family = show(FamilyPhotoCreatorFragment.class);
        // The generated photo is drawn in colour once Fresco has loaded it (grey placeholder before).
        waitFor(() -> {
            View image = family.getView().findViewById(R.id.image);
            // Not ready until the Fresco view exists and has been laid out.
            if (!(image instanceof MDLDraweeView) || image.getWidth() == 0) return false;
            Bitmap b = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            image.draw(new Canvas(b));
            int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            // The grey placeholder has equal red and blue, while the photo's colours, 90/200 and
            // 230/160 for red/blue, differ, so the check passes only once the photo is drawn.
            return Color.red(c) != Color.blue(c);
        });
        return family;
    }

    void start() throws Exception {
        // Set before the runner is built so the engine can start; start() is the only place runner
        // is assigned.
        System.setProperty("mdlproc.licensed", "true");
        runner = new AppRunner();
        activity = runner.launchToHome();
        addPhoto();
    }

    RecyclerView scrolledList() throws Exception {
        RecyclerView list = show(SelectManForKidsFragment.class).getView().findViewById(R.id.recyclerview);
        // Scrolls to the last row so entries at the end of the list are bound and on screen.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return list;
    }

    static Bitmap shown(GenerateKidsFragment kids) {
        return bitmap(kids.getView().findViewById(R.id.image));
    }

    static Bitmap bitmap(View image) {
        // Expects a BitmapDrawable; any other drawable throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    /** The file handed to the system's share chooser. */
    String sharedFile() throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The chooser intent carries the actual send intent in EXTRA_INTENT, and its stream URI's
        // path is the shared file.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(file.isFile());
        return file.getPath();
    }

    <T extends Fragment> T show(Class<T> type) throws Exception {
        // Ready means the right type, resumed and laid out with a non-zero width.
        waitFor(() -> type.isInstance(top()) && top().isResumed() && top().getView().getWidth() > 0);
        return type.cast(top());
    }

    Fragment top() {
        return AppRunner.top(activity);
    }

    void back(Class<? extends Fragment> to) throws Exception {
        // The pause lets the previous transition settle before back is pressed.
        AppRunner.idle(400);
        activity.onBackPressed();
        show(to);
    }

    String toast() {
        TextView toast = activity.findViewById(R.id.text_toast);
        // A toast counts only while visible, so an old message that has faded out reads as "".
        return toast.getAlpha() > 0 ? toast.getText().toString() : "";
    }

    static void tap(View view) throws Exception {
        assertNotNull(view);
        // Idles before and after the click so pending layout and the click's effects run.
        AppRunner.idle(300);
        view.performClick();
        AppRunner.idle(200);
    }

    View text(View root, String text) throws Exception {
        // contentEquals compares the text's characters whatever CharSequence type the view holds.
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The view on screen that matches, or its clickable parent for a text. */
    View find(View root, Predicate<View> match) throws Exception {
        View[] found = new View[1];
        // A null root means the top fragment's view; the search repeats until a match appears,
        // keeping the match in found.
        waitFor(() -> (found[0] = search(root != null ? root : top().getView(), match)) != null);
        View v = found[0];
        // A matched text climbs to its first clickable ancestor, so tapping a label inside a row
        // taps the row.
        if (v instanceof TextView) while (!v.isClickable()) v = (View) v.getParent();
        return v;
    }

    static View search(View v, Predicate<View> match) {
        // Hidden views and everything under them are skipped.
        if (v == null || !v.isShown()) return null;
        if (match.test(v)) return v;
        // Depth-first in child order; the first match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = search(((ViewGroup) v).getChildAt(i), match);
            if (f != null) return f;
        }
        return null;
    }

    static void waitFor(Callable<Boolean> cond) throws Exception {
        assertTrue(AppRunner.waitFor(cond, 20000));
    }

    /** A camera photo as a phone keeps it: a JPEG in DCIM/Camera and its row in the media store. */
    void addPhoto() throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/IMG_0001.jpg");
        file.getParentFile().mkdirs();
        // A 600 x 800 photo: blue background with a skin-coloured oval from (170, 180) to (430,
        // 620), centred on (300, 400).
        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(90, 140, 200));
        Paint skin = new Paint();
        skin.setColor(Color.rgb(230, 190, 160));
        canvas.drawOval(170, 180, 430, 620, skin);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saved as JPEG at quality 90.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The media store entry is what lets the picker list the photo.
        AppRunner.addToMediaStore(file);
    }
}
