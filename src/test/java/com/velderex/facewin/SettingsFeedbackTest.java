/*
 * Tests the settings, about, user-agreement and feedback screens from launch, against the runner's
 * server. setUp stores one blank 60x80 JPEG in DCIM/Camera and adds it to the media store, so
 * every photo picker shows exactly one photo. start() declines a cover update offer, waits for
 * home, then records every text the app's toast line takes into `said`, which tests compare whole
 * against messages(...). The helpers act on AppRunner.top(a): v finds views on the top screen,
 * open taps and waits for the next screen, back presses back, and onTop waits up to 8 s for the
 * expected screen to be top and resumed.
 */
package com.velderex.facewin;

import android.app.*;
import android.content.*;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.*;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.*;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.velderex.facewin.api.ApiEndpoints;
import com.velderex.facewin.fragments.*;
import com.velderex.facewin.repository.AppSettings;
import com.velderex.facewin.util.DeviceInfo;
import com.velderex.facewin.util.FileUtils;
import com.velderex.standin.StandInServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5, jobs 5-8: settings, about, user agreement and the feedback form, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFeedbackTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every text set on the toast line after start, in order and with duplicates kept; tests
     * compare the whole list, so an extra or repeated message fails them.
     */
    final List<String> said = new ArrayList<>();
    AppRunner runner;
    MainActivity a;
    /**
     * The only photo on the phone; feedback compares its bytes with the uploaded file.
     */
    File photo;

    @Before
    public void setUp() throws Exception {
        System.setProperty("mdlproc.licensed", "true");
        runner = new AppRunner();
        // The phone's one photo: a JPEG in DCIM/Camera and its row in the media provider.
        photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p1.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registered in the media store as well, so the app's gallery scan finds the file.
        AppRunner.addToMediaStore(photo);
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void settings() throws Exception {
        // Apps for both link schemes are present, so the feedback and rate rows leave the app.
        install("sinaweibo", "market");
        start();
        File old = new File(FileUtils.getTempDir(app), "old.jpg");
        // 4096 bytes in the temp folder, so the cache size shown cannot be "0B".
        Files.write(old.toPath(), new byte[4096]);
        open(R.id.setting, SettingFragment.class);
        assertTrue(AppRunner.waitFor(() -> !text(R.id.text_cache).isEmpty(), 5000));
        assertNotEquals("0B", text(R.id.text_cache));
        // The environment row is hidden unless the app is debuggable.
        assertEquals(View.GONE, v(R.id.setting_environment).getVisibility());
        click(R.id.setting_delete_cache);
        assertTrue(AppRunner.waitFor(() -> "0B".equals(text(R.id.text_cache)), 5000));
        assertFalse(old.exists());
        click(R.id.setting_feedback);
        assertEquals("sinaweibo://detail?mblogid=1234567890123456", shadowOf(app).getNextStartedActivity().getDataString());
        click(R.id.setting_rate);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        open(R.id.setting_request_change, UploadInfoFragment.class);
        back(SettingFragment.class);
        open(R.id.presentation_btn, AboutFragment.class);
        back(SettingFragment.class);
        back(MainFragment.class);
        // A debuggable build also offers the environment switch and the test-app install.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        open(R.id.setting, SettingFragment.class);
        assertEquals(View.VISIBLE, v(R.id.setting_install_test_app).getVisibility());
        assertEquals(ApiEndpoints.getEnvironmentName(0), text(R.id.text_environment));
        click(R.id.setting_environment);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(1, AppSettings.getEnvironmentType(app));
        assertEquals(app.getString(R.string.setting_change_env_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void about() throws Exception {
        runner.server.setUpdate(2, "2.0", false);
        install("sinaweibo");
        start();
        open(R.id.setting, SettingFragment.class);
        // With the server offering an update, the settings screen marks the new-version row.
        assertEquals(View.VISIBLE, v(R.id.text_new).getVisibility());
        open(R.id.presentation_btn, AboutFragment.class);
        assertEquals("v" + DeviceInfo.getVersionName(app), text(R.id.text_version));
        assertEquals("FaceWin", text(R.id.text_weibo));
        click(R.id.setting_weibo);
        assertEquals("sinaweibo://userinfo?uid=1234567890", shadowOf(app).getNextStartedActivity().getDataString());
        click(R.id.setting_new_version);
        // The update dialog shows the note the server supplies.
        assertTrue(AppRunner.visibleTexts(dialog().getWindow().getDecorView()).contains("修复了一些问题"));
        click(dialog().findViewById(R.id.left_btn));
        // left_btn closes the dialog, so no showing dialog is left.
        assertNull(dialog());
    }

    @Test
    public void userAgreement() throws Exception {
        start();
        open(R.id.setting, SettingFragment.class);
        open(R.id.presentation_btn, AboutFragment.class);
        open(R.id.setting_user_agreement, UserAgreementFragment.class);
        assertLoads(R.id.web, "/pages/agreement.html");
        // image_back leaves the agreement and returns to About.
        open(R.id.image_back, AboutFragment.class);
    }

    @Test
    public void feedback() throws Exception {
        start();
        // Denied before the picker opens, so it shows its permission panel first.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        openForm("Ann", "ann@example.com", "Please add star X");
        GalleryFragmentForSelectUploadPic g = open(R.id.linear_btn, GalleryFragmentForSelectUploadPic.class);
        assertEquals(View.VISIBLE, v(R.id.relative_permission).getVisibility());
        click(R.id.granted_btn);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The picker rechecks the permission on resume, then scans and shows the one photo.
        runner.controller.pause().resume(); // the system's permission dialog closes
        RecyclerView grid = (RecyclerView) v(R.id.recyclerview);
        assertTrue(AppRunner.waitFor(() -> grid.getChildCount() == 1, 5000));
        click(R.id.folder_area);
        RecyclerView folders = g.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerview);
        // Two folders are listed: all pictures, and Camera.
        assertTrue(AppRunner.waitFor(() -> folders.getChildCount() == 2, 3000)); // all pictures, Camera
        click(folders.getChildAt(1));
        assertEquals("Camera", text(R.id.folder_btn));
        click(grid.getChildAt(0).findViewById(R.id.image));
        onTop(UploadInfoFragment.class);
        assertEquals(View.VISIBLE, v(R.id.image_close).getVisibility());
        // Removing the chosen photo brings the add button back and disables submit until a photo
        // is picked again.
        click(R.id.image_close);
        assertEquals(View.VISIBLE, v(R.id.linear_btn).getVisibility());
        assertFalse(v(R.id.btn).isEnabled());
        pickPhoto();
        open(R.id.btn, SettingFragment.class);
        // A successful send says exactly one message and returns to Settings.
        assertEquals(messages(R.string.upload_info_success), said);
        StandInServer.Feedback f = runner.server.getOpinions().get(0);
        assertEquals(Arrays.asList("Ann", "ann@example.com", "Please add star X"), Arrays.asList(f.nickname, f.contact, f.opinion));
        // The uploaded file is named after the photo and the server saves its exact bytes.
        assertTrue(f.img.contains("/uploads/1_p1.jpg"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(runner.server.getUploads().get(0).toPath()));
    }

    // Error paths

    @Test
    public void withoutWeiboOrMarketApp() throws Exception {
        // No schemes, but checkActivities is still turned on, so no app is found for any link.
        install();
        start();
        open(R.id.setting, SettingFragment.class);
        click(R.id.setting_rate);
        assertEquals(messages(R.string.setting_market_not_found), said);
        open(R.id.setting_feedback, WebFragment.class);
        // Without a weibo app, the feedback row opens the page inside the app instead.
        assertLoads(R.id.webview, "/pages/weibo.html");
    }

    @Test
    public void updateAnswerWhileAwayLeavesLaterChecksWorking() throws Exception {
        runner.server.setUpdate(2, "2.0", false);
        start();
        open(R.id.setting, SettingFragment.class);
        open(R.id.presentation_btn, AboutFragment.class);
        // The count before the tap, so only the check this tap causes is waited for.
        int checks = runner.server.getHits("/api/config/upgrad").size();
        // performClick directly, so the pause below comes before any idling lets the answer
        // arrive.
        v(R.id.setting_new_version).performClick();
        runner.controller.pause(); // the user leaves before the answer comes
        assertTrue(AppRunner.waitFor(() -> runner.server.getHits("/api/config/upgrad").size() > checks, 5000));
        // Lets the answer be handled while the screen is paused.
        AppRunner.idle(300);
        runner.controller.resume();
        // An answer that came while the screen was away shows no dialog on return, yet the next
        // tap still shows one.
        assertNull(dialog());
        click(R.id.setting_new_version);
        assertNotNull(dialog());
    }

    @Test
    public void feedbackFormSaysWhatIsMissing() throws Exception {
        start();
        openForm("", "", "");
        // Each pass taps submit with one field still empty, then fills it, so the three messages
        // come in the order name, contact, reason.
        for (int id : new int[]{R.id.edit_name, R.id.edit_contact, R.id.edit_reason}) {
            click(R.id.btn); // performClick reaches the button while it is disabled
            ((EditText) v(id)).setText("x");
        }
        pickPhoto();
        // The photo is picked and removed, leaving only the picture missing.
        click(R.id.image_close);
        click(R.id.btn);
        assertEquals(messages(R.string.upload_info_error_name, R.string.upload_info_error_contact,
                R.string.upload_info_error_reason, R.string.upload_info_error_pic), said);
        // Nothing missing is sent: no upload token is ever requested.
        assertTrue(runner.server.getHits("/api/image/uptoken").isEmpty());
    }

    @Test
    public void failedUploadSaysFailureOnce() throws Exception {
        start();
        openForm("Ann", "ann@example.com", "Please add star X");
        pickPhoto();
        runner.server.stop(); // the network is gone
        click(R.id.btn);
        assertTrue(AppRunner.waitFor(() -> !said.isEmpty(), 10000));
        // Waits a little longer so a second failure message would also be caught.
        AppRunner.idle(300);
        assertEquals(messages(R.string.upload_info_fail), said);
        // After a failure the form stays open for another try.
        onTop(UploadInfoFragment.class);
    }

    @Test
    public void rejectedTokenRenewedOnceAndSuccessWhileAwaySaidOnce() throws Exception {
        start();
        openForm("Ann", "ann@example.com", "First");
        pickPhoto();
        open(R.id.btn, SettingFragment.class);
        back(MainFragment.class);
        // Tokens issued so far are now rejected, so the second upload's first attempt fails.
        runner.server.expireUploadTokens();
        openForm("Ann", "ann@example.com", "Second");
        pickPhoto();
        // Drops the first send's message so only the second send is counted.
        said.clear();
        v(R.id.btn).performClick();
        runner.controller.pause(); // the user leaves before the answer comes
        assertTrue(AppRunner.waitFor(() -> runner.server.getOpinions().size() == 2, 10000));
        AppRunner.idle(300);
        // Nothing is said while the screen is paused, even though the server already has the
        // second opinion.
        assertTrue(said.isEmpty());
        runner.controller.resume();
        onTop(SettingFragment.class);
        assertEquals(messages(R.string.upload_info_success), said);
        // One renewed token: two token requests in all, and the recorded hits show one rejected
        // attempt (401) between two successes.
        assertEquals(2, runner.server.getHits("/api/image/uptoken").size());
        assertEquals(Arrays.asList(200, 401, 200), runner.server.getHits("/").stream().map(h -> h.status).collect(Collectors.toList()));
    }

    // Driving the app as a user

    void start() throws Exception {
        a = runner.launch();
        // Not asserted: returns as soon as either home or a dialog with left_btn shows, or after
        // 20 s.
        AppRunner.waitFor(() -> home() || button(R.id.left_btn) != null, 20000);
        if (button(R.id.left_btn) != null) {
            click(button(R.id.left_btn)); // the cover's update offer: not now
        }
        assertTrue(AppRunner.waitFor(this::home, 20000));
        ((TextView) a.findViewById(R.id.text_toast)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int i, int j, int k) {}
            public void onTextChanged(CharSequence s, int i, int j, int k) {}
            public void afterTextChanged(Editable s) {
                said.add(s.toString());
            }
        });
    }

    boolean home() {
        // Home is the fragment tagged "Main", counted only when resumed with a view.
        Fragment main = a.getSupportFragmentManager().findFragmentByTag("Main");
        return main != null && main.isResumed() && main.getView() != null;
    }

    void openForm(String name, String contact, String reason) throws Exception {
        // Starts from home: Settings, then the request-change form.
        open(R.id.setting, SettingFragment.class);
        open(R.id.setting_request_change, UploadInfoFragment.class);
        ((EditText) v(R.id.edit_name)).setText(name);
        ((EditText) v(R.id.edit_contact)).setText(contact);
        ((EditText) v(R.id.edit_reason)).setText(reason);
    }

    void pickPhoto() throws Exception {
        RecyclerView grid = open(R.id.linear_btn, GalleryFragmentForSelectUploadPic.class).getView().findViewById(R.id.recyclerview);
        // Waits for the single photo cell before tapping it.
        assertTrue(AppRunner.waitFor(() -> grid.getChildCount() == 1, 5000));
        click(grid.getChildAt(0).findViewById(R.id.image));
        onTop(UploadInfoFragment.class);
    }

    /** The phone's only apps that open links: one for each of these schemes. */
    void install(String... schemes) {
        // With this on, an intent starts only if a registered activity matches it, so apps not
        // installed here cannot open a link.
        shadowOf(app).checkActivities(true);
        for (String scheme : schemes) {
            // One fake app per scheme, taking ACTION_VIEW links of that scheme in the default
            // category.
            ComponentName c = new ComponentName("app." + scheme, "app." + scheme + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(scheme);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
        }
    }

    void assertLoads(int webView, String page) throws Exception {
        WebView web = (WebView) v(webView);
        // The page must be loaded from the runner's server.
        String url = runner.server.getBaseUrl() + page;
        assertTrue(AppRunner.waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()), 3000));
    }

    List<String> messages(int... ids) {
        return Arrays.stream(ids).mapToObj(app::getString).collect(Collectors.toList());
    }

    Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog still showing counts; a dismissed one gives null.
        return d != null && d.isShowing() ? d : null;
    }

    View button(int id) {
        // Null while no dialog is showing, so callers can test for a dialog's button.
        return dialog() == null ? null : dialog().findViewById(id);
    }

    <T extends Fragment> T open(int id, Class<T> screen) throws Exception {
        click(v(id));
        return onTop(screen);
    }

    void back(Class<? extends Fragment> screen) throws Exception {
        a.onBackPressed();
        onTop(screen);
    }

    <T extends Fragment> T onTop(Class<T> screen) throws Exception {
        assertTrue("waiting for " + screen.getSimpleName(), AppRunner.waitFor(
                () -> screen.isInstance(AppRunner.top(a)) && AppRunner.top(a).isResumed(), 8000));
        return screen.cast(AppRunner.top(a));
    }

    View v(int id) {
        // Only the top screen's views are searched; views in dialogs or in screens underneath are
        // not found.
        return AppRunner.top(a).getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    void click(int id) throws Exception {
        click(v(id));
    }

    /** A tap once the screen has settled (a dialog is attached only at its first frame). */
    static void click(View view) throws Exception {
        // Waits up to 1 s for the view to be attached, then idles 400 ms of main-looper time
        // before tapping.
        assertTrue(AppRunner.waitFor(view::isAttachedToWindow, 1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // performClick must report that a click listener ran, or the test fails.
        assertTrue(view.performClick());
        AppRunner.idle(200);
    }
}
