/*
 * Checks what the cover screen does before home, each test with its own AppRunner: set the
 * server's answers or withheld permissions, launch MainActivity, then step the looper until a
 * dialog, toast or fragment shows. dialogWith polls Robolectric's shown dialogs for a laid-out one
 * showing a given text, which tests then tap by button id. tearDown calls stop on runner, so every
 * test assigns it first.
 */
package com.velderex.facewin;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.velderex.facewin.datas.models.PicObject;
import com.velderex.facewin.repository.AdManager;
import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.util.Md5Utils;
import com.velderex.facewin.views.CommonDialog;
import com.velderex.facewin.views.FacewinCoverAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cover's jobs before the home screen: update check, cover ad, storage permission. */
@RunWith(RobolectricTestRunner.class)
public class CoverTest {

    AppRunner runner;

    @After
    public void tearDown() {
        runner.stop();
    }

    static Dialog dialogWith(final String text) throws Exception {
        // A one-element array lets the anonymous Callable hand its match back.
        final Dialog[] found = new Dialog[1];
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    // Tapped only once drawn, as a user sees it.
                    if (dialog.isShowing() && dialog.getWindow().getDecorView().isLaidOut() && AppRunner.visibleTexts(dialog.getWindow().getDecorView()).contains(text)) {
                        // The loop keeps going, so of several matching dialogs the last listed one
                        // is returned.
                        found[0] = dialog;
                    }
                }
                return found[0] != null;
            }
        }, 20000);
        // Null after the 20 s timeout, so the caller's findViewById then throws
        // NullPointerException.
        return found[0];
    }

    @Test
    public void forcedUpdateDownloadsTheApkAndCloses() throws Exception {
        runner = new AppRunner();
        runner.server.setUpdate(999, "9.9", true);
        MainActivity activity = runner.launch();
        Dialog dialog = dialogWith(activity.getString(R.string.force_to_update_app));
        dialog.findViewById(R.id.btn).performClick();
        // 200 ms of app time lets the click's download request and the finish run before the
        // checks.
        AppRunner.idle(200);

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(activity.isFinishing());
        // The home fragment was never added, since this update ends the start.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("Main"));
    }

    @Test
    public void optionalUpdateAsksAndLaterGoesHome() throws Exception {
        runner = new AppRunner();
        runner.server.setUpdate(999, "9.9", false);
        MainActivity activity = runner.launch();
        Dialog dialog = dialogWith(activity.getString(R.string.update_title));
        // Home waits for the answer: no Main fragment while the dialog shows.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("Main"));
        dialog.findViewById(R.id.left_btn).performClick();
        AppRunner.idle(500);
        // Half a second of app time after the left button, home is added.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Main").isAdded());
    }

    @Test
    public void dialogPartsAddUpInCallOrder() throws Exception {
        runner = new AppRunner();
        MainActivity activity = runner.launch();
        final boolean[] tapped = new boolean[1];
        // Built directly, outside the update flow; launch only supplies the activity.
        CommonDialog dialog = new CommonDialog(activity);
        dialog.addTitledContent("What's new", "Faster");
        dialog.addTitledContent("Fixed", "Crash");
        dialog.addContent("Update now?");
        dialog.addButton("Later", null);
        dialog.addButton("Update", v -> tapped[0] = true);
        ViewGroup parts = dialog.findViewById(R.id.view_container);
        // Parts appear in the container in call order, each title and its content as separate
        // texts.
        assertEquals("What's new | Faster | Fixed | Crash | Update now? | Later | Update |", AppRunner.visibleTexts(parts));
        // Child 4 is Update: the two titled contents and the plain content are children 0 to 2 and
        // Later is 3, so each titled content is one child holding two texts.
        parts.getChildAt(4).performClick();
        assertTrue(tapped[0]);
    }

    @Test
    public void cachedCoverAdShowsUntilSkipped() throws Exception {
        runner = new AppRunner();
        final Context context = RuntimeEnvironment.getApplication();
        runner.launchToHome();
        // The first start loads home and stores the cover ad's picture; the wait lasts until
        // getCachedAdPath is non-null.
        assertTrue(AppRunner.waitFor(() -> AdManager.getCachedAdPath(context) != null, 20000));
        // Tearing down the first activity makes the next launch a fresh start that finds the
        // stored ad.
        runner.controller.pause().stop().destroy();

        MainActivity activity = runner.launch();
        AppRunner.waitFor(() -> activity.findViewById(R.id.text_skip).getVisibility() == View.VISIBLE, 5000);
        // The Cover fragment's view is the ad view itself, with its skip text already shown.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Cover").getView() instanceof FacewinCoverAdView);
        activity.findViewById(R.id.text_skip).performClick();
        AppRunner.idle(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Main").isAdded());
    }

    @Test
    public void coverPictureCutOffMidwayIsFetchedAgain() throws Exception {
        runner = new AppRunner();
        Context context = RuntimeEnvironment.getApplication();
        Bitmap picture = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 200; x++) {
                // Colours vary with x, y and their product, so the JPEG body is not trivially
                // small.
                picture.setPixel(x, y, Color.rgb(x, y % 256, (x * y) % 256));
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // A picture host whose connection drops halfway through the body.
        ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = host.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Request headers are read and dropped up to the empty line that ends them.
                while (!request.readLine().isEmpty()) { }
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + jpeg.size() + "\r\n\r\n").getBytes());
                // Content-Length announces the whole JPEG but only the first half is written
                // before the socket closes at the end of the try block, so the client sees the
                // body end early.
                s.getOutputStream().write(jpeg.toByteArray(), 0, jpeg.size() / 2);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        PicObject pic = new PicObject();
        pic.setUrl("http://127.0.0.1:" + host.getLocalPort() + "/cover.jpg");
        AdManager.downloadAdPicture(context, pic);
        host.close();
        // The cover picture is stored in the cover-ad folder under Md5Utils.md5String of its url.
        File target = new File(FileUtils.getCoverAdDir(context), Md5Utils.md5String(pic.getUrl()));
        // A width of zero or less means no readable image was kept, so the next check fetches it
        // again.
        assertTrue("the next check downloads it again", ImageUtils.getImageSize(target.getAbsolutePath())[0] <= 0);
    }

    @Test
    public void storagePermissionIsExplainedThenAsked() throws Exception {
        runner = new AppRunner();
        // Only WRITE_EXTERNAL_STORAGE is withheld, which brings the cover's explaining dialog.
        MainActivity activity = runner.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialogWith(activity.getString(R.string.permission_tip_dialog_write_external_store)).findViewById(R.id.right_btn).performClick();
        // The right button leads to a request for exactly that permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No system prompt exists here, so the test grants the permission and delivers the result
        // itself with the recorded request code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Pausing and resuming plays the return from the prompt, after which the start carries on
        // to home.
        runner.controller.pause().resume();
        assertTrue(AppRunner.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Main") != null
                && activity.getSupportFragmentManager().findFragmentByTag("Main").isResumed(), 20000));
    }

    @Test
    public void refusedStoragePermissionClosesTheApp() throws Exception {
        runner = new AppRunner();
        MainActivity refused = runner.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialogWith(refused.getString(R.string.permission_tip_dialog_write_external_store)).findViewById(R.id.left_btn).performClick();
        // The left button refuses: the explaining toast shows and the activity finishes.
        assertEquals(refused.getString(R.string.permission_tip_no_granted), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }
}
