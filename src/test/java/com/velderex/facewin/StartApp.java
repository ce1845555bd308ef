package com.velderex.facewin;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;

/**
 * The README's start: the app from MainActivity through the cover to the home screen, against the
 * backend stand-in. It prints the screen shown and saves target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    AppRunner runner;

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void start() throws Exception {
        runner = new AppRunner();
        MainActivity activity = runner.launchToHome();
        AppRunner.idle(1000);

        Fragment shown = AppRunner.top(activity);
        assertNotNull(shown);
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        System.out.println("Texts: " + AppRunner.visibleTexts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + AppRunner.visibleTexts(dialog.getWindow().getDecorView()));
        }
        System.out.println("Screenshot: " + AppRunner.screenshot(activity, "start").getAbsolutePath());
    }
}
