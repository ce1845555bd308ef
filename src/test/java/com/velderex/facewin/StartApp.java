/*
 * Drives one Robolectric run from launch to the home screen through AppRunner, gathers the top
 * fragment, the window's visible texts and those of dialogs still open, and asserts on them; the
 * printed lines only help to read a run and are never checked.
 */
package com.velderex.facewin;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.velderex.facewin.fragments.MainFragment;
import com.velderex.facewin.views.AutoScrollLoopViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The README's start: the app from MainActivity through the cover to the home screen, against the
 * backend stand-in. It prints the screen shown and saves target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Set only inside start, so tearDown stops the runner that this test created; JUnit runs
     * tearDown even when an assertion fails.
     */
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
        String texts = AppRunner.visibleTexts(activity.getWindow().getDecorView());
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        System.out.println("Texts: " + texts);
        String dialogs = "";
        // getShownDialogs lists every dialog shown so far, dismissed ones included, so isShowing
        // keeps only the open ones; their texts are joined with no separator.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogs += AppRunner.visibleTexts(dialog.getWindow().getDecorView());
            }
        }
        System.out.println("Dialog: " + dialogs);
        System.out.println("Screenshot: " + AppRunner.screenshot(activity, "start").getAbsolutePath());

        // The stand-in's home page: eight carousel items and its six buttons, behind the
        // unlicensed engine's invalid-app dialog.
        assertTrue(shown instanceof MainFragment);
        assertEquals(8, ((AutoScrollLoopViewPager) activity.findViewById(R.id.viewpager)).getRealAdapter().getCount());
        assertTrue(texts.startsWith("换明星脸 | 换五官 | 换发型 | 换造型 | 生宝宝 | 新鲜事 |"));
        // Checked through the string resource rather than a fixed text, so editing that resource
        // does not break the test.
        assertTrue(dialogs.contains(activity.getString(R.string.invalid_app_title)));
    }
}
