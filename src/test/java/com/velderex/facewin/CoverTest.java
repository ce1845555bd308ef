package com.velderex.facewin;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cover's update check against the stand-in's release record, before the home screen. */
@RunWith(RobolectricTestRunner.class)
public class CoverTest {

    AppRunner runner;

    @After
    public void tearDown() {
        runner.stop();
    }

    static Dialog dialogWith(final String text) throws Exception {
        final Dialog[] found = new Dialog[1];
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    // Tapped only once drawn, as a user sees it.
                    if (dialog.isShowing() && dialog.getWindow().getDecorView().isLaidOut() && AppRunner.visibleTexts(dialog.getWindow().getDecorView()).contains(text)) {
                        found[0] = dialog;
                    }
                }
                return found[0] != null;
            }
        }, 20000);
        return found[0];
    }

    @Test
    public void forcedUpdateDownloadsTheApkAndCloses() throws Exception {
        runner = new AppRunner();
        runner.server.setUpdate(999, "9.9", true);
        MainActivity activity = runner.launch();
        Dialog dialog = dialogWith(activity.getString(R.string.force_to_update_app));
        dialog.findViewById(R.id.btn).performClick();
        AppRunner.idle(200);

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(activity.isFinishing());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("Main"));
    }

    @Test
    public void optionalUpdateAsksAndLaterGoesHome() throws Exception {
        runner = new AppRunner();
        runner.server.setUpdate(999, "9.9", false);
        MainActivity activity = runner.launch();
        Dialog dialog = dialogWith(activity.getString(R.string.update_title));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("Main"));
        dialog.findViewById(R.id.left_btn).performClick();
        AppRunner.idle(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Main").isAdded());
    }
}
