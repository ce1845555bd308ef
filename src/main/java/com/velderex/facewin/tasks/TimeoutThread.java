/*
 * Waits eight seconds on its own thread and then calls onTimeout unless cancel ran first; an
 * interrupt ends the wait early and still fires if the thread was not cancelled.
 */
package com.velderex.facewin.tasks;

public class TimeoutThread extends Thread {

    volatile TimeoutListener listener;
    final long timeout = 8000L;
    volatile boolean armed = true;

    public interface TimeoutListener {
        void onTimeout();
    }

    @Override
    public void run() {
        super.run();

        try {
            Thread.sleep(timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read once, as cancel may clear it from another thread meanwhile.
        TimeoutListener l = listener;
        if (armed && l != null) {
            l.onTimeout();
        }
    }

    public void setListener(TimeoutListener l) {
        listener = l;
    }

    /**
     * Clearing both fields keeps a late wake-up from firing.
     */
    public void cancel() {
        armed = false;
        listener = null;
    }
}
