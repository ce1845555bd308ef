/*
 * Runs AdManager.fetchAdCover on a background thread. One thread object is shared through a static
 * instance that getInstance creates on demand and that run clears when it finishes.
 */
package com.velderex.facewin.tasks;

import android.content.Context;

import com.velderex.facewin.repository.AdManager;

public class AdCoverLoadThread extends Thread {
    Context appContext;
    boolean finished = false;

    private static AdCoverLoadThread instance = null;

    private AdCoverLoadThread(Context c) {
        super();

        // Only the application context is kept, so the thread does not hold on to an activity or
        // other short-lived context.
        appContext = c.getApplicationContext();
    }

    /**
     * run clears instance, so a later call creates a fresh thread. A Thread object can be started
     * only once.
     */
    public static AdCoverLoadThread getInstance(Context context) {
        if (instance == null) {
            instance = new AdCoverLoadThread(context);
        }
        return instance;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        super.run();

        // finished is set before the fetch, so it turns true as soon as run begins, not when the
        // ad cover has loaded.
        finished = true;

        AdManager.fetchAdCover(appContext);

        instance = null;
    }
}
