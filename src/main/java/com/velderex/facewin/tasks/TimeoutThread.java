package com.velderex.facewin.tasks;

/**
 * Fires onTimeout once, 8 seconds after start, unless cancel was called first.
 */
public class TimeoutThread extends Thread {

    TimeoutListener listener;
    final long timeout = 8000L;
    boolean armed = true;

    public interface TimeoutListener {
        void onTimeout();
    }

    @Override
    public void run() {
        super.run();

        try {
            // An interrupt ends the wait early, and onTimeout still fires if the thread is still
            // armed.
            Thread.sleep(timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (armed && listener != null) {
            listener.onTimeout();
        }
    }

    public void setListener(TimeoutListener l) {
        listener = l;
    }

    public void cancel() {
        armed = false;
        listener = null;
    }
}
