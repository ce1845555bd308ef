/*
 * Sets up the app for a test as a user would start it, then drives it. The constructor starts a
 * StandInServer in a unique folder, points ApiEndpoints at it and switches Robolectric to paused
 * frames and real draws; launch sets permissions and builds MainActivity. waitFor and idle
 * alternate 100 ms steps of the main looper's clock with short real sleeps, so both posted work
 * and background threads move on. Static helpers read the screen or fill the media provider, and
 * stop must come last: it lets the shared HomeDataLoader end, drains the looper, destroys the
 * activity and stops the server.
 */
package com.velderex.facewin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velderex.facewin.api.ApiEndpoints;
import com.velderex.facewin.tasks.HomeDataLoader;
import com.velderex.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user starts it: the backend stand-in on loopback, the app pointed at it,
 * permissions granted, MainActivity launched, the main looper driven until a condition holds.
 */
public class AppRunner {

    public final StandInServer server = new StandInServer();
    public ActivityController<MainActivity> controller;

    /** Starts the backend stand-in and points the app's two hosts at it. */
    public AppRunner() throws Exception {
        // Each runner gets a fresh work folder named by nanoTime; EditScreensTest.workDir picks
        // the newest by reading these names as numbers.
        File work = new File("target/standin/" + System.nanoTime());
        String base = server.start(0, new File("stubs/server/data"), work);
        // Both ApiEndpoints fields take the base that start returned, so requests to either host
        // reach this server.
        ApiEndpoints.baseUrl = base;
        ApiEndpoints.uploadUrl = base;
        // Frames at their vsync times: unpaused, the carousel's smooth scroll never lets idleFor return.
        ShadowChoreographer.setPaused(true);
        // Windows are drawn each frame as on a device, which runs the view animations.
        ShadowView.setUseRealDrawTraversals(true);
    }

    /** Launches as a user who has granted every permission but the withheld ones. */
    public MainActivity launch(String... withheld) {
        Application app = RuntimeEnvironment.getApplication();
        // As a device keeps it for an app that targets SDK 23.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // Grants are set on the application before the activity is built, so the cover's checks at
        // start already see them; denyPermissions then takes back only the withheld ones.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        shadowOf(app).denyPermissions(withheld);
        // setup runs create, start, postCreate, resume and visible, so the activity is on screen
        // when returned.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Launches and drives the app until the home screen shows its data. */
    public MainActivity launchToHome() throws Exception {
        final MainActivity activity = launch();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment main = activity.getSupportFragmentManager().findFragmentByTag("Main");
                // The data comes when the shared loader has ended, not when the cover's delay has.
                HomeDataLoader loader = HomeDataLoader.peekInstance();
                // A null loader is taken as finished, as is one whose thread has ended.
                return main != null && main.isResumed() && main.getView() != null
                        && (loader == null || !loader.isAlive());
            }
        }, 20000);
        return activity;
    }

    /** Advances the main looper's clock and lets background threads run until cond holds. */
    public static boolean waitFor(Callable<Boolean> cond, long timeoutMs) throws Exception {
        // The deadline is wall-clock time while each step moves the looper 100 ms, so with cheap
        // steps a 20000 ms wait allows up to about 2000 steps, that is about 200 s of app time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            // Checked after the step, so even a condition already true costs one step; a timeout
            // returns false rather than throwing, leaving callers to decide.
            if (cond.call()) {
                return true;
            }
            // The real sleep lets threads outside the looper, such as loaders and the server, run
            // between steps.
            Thread.sleep(10);
        }
        return false;
    }

    static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets queued work and 'millis' of the app's time pass. */
    public static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // do-while, so idle(0) still takes one step and runs work already posted.
        do {
            step();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** The phone's media provider as the gallery queries it: one table of image rows. */
    public static class Media extends ContentProvider {
        SQLiteDatabase db;
        @Override public boolean onCreate() {
            // An in-memory database: rows live only as long as this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images(_id integer primary key, _data text, _size integer, datetaken integer, date_added integer, mime_type text)");
            return true;
        }
        /**
         * Every uri reads the one images table; projection, selection, arguments and order pass
         * straight through.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query("images", p, s, a, null, null, o); }
        @Override public Uri insert(Uri u, ContentValues v) { return ContentUris.withAppendedId(u, db.insert("images", null, v)); }
        @Override public String getType(Uri u) { return "image/jpeg"; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The test's one photo in the media provider, with the row the phone's scanner writes. */
    public static void addToMediaStore(File file) {
        // Registers a new provider instance under the media authority on each call, so earlier
        // rows aren't carried over.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_size", file.length());
        row.put("mime_type", "image/jpeg");
        row.put("datetaken", file.lastModified());
        // datetaken is in milliseconds and date_added in seconds: a lastModified of 5000 gives
        // 5000 and 5.
        row.put("date_added", file.lastModified() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** The fragment on top, the one BaseActivity asks for back. */
    public static Fragment top(FragmentActivity activity) {
        return ((BaseActivity) activity).getCurrentFragment();
    }

    /** The texts a user can see on the view, in layout order. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        // Every text is followed by " | " and trim drops only the final space, so a result ends in
        // " |", as CoverTest's expected string shows.
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or fully transparent view is skipped with its whole subtree, even children that
        // are visible themselves.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    public void stop() {
        // The home loader is shared across starts: let it end against this test's server.
        HomeDataLoader loader = HomeDataLoader.peekInstance();
        // Waits at most 30 s; an interrupt is passed on through the thread's flag and stop carries
        // on.
        if (loader != null && loader.isStarted()) {
            try {
                loader.join(30000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Runs what the loader and the last tap posted, such as ButterKnife re-enabling clicks.
        shadowOf(Looper.getMainLooper()).idle();
        // controller stays null when launch was never called, as in DataLayerTest.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }
}
