/*
 * Contract for a touch handler that turns motion events into an image Matrix within an image rect
 * and a view rect. It reports matrix changes, taps and long presses through a TouchListener, which
 * also schedules animation runnables.
 */
package com.velderex.mdlfresco.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

public interface TouchController {
    /**
     * Basic listener for touch controller
     * Listens for matrix changes and taps - can add more as needed
     */
    public interface TouchListener {
        public void onMatrixChanged(Matrix matrix);
        public boolean onSingleTapConfirmed();
        public boolean onLongPress();
        public void postOnAnimation(Runnable runnable);
    }

    public boolean isEnabled();
    public void setEnabled(boolean enabled);
    public void setListener(TouchListener listener);
    public Matrix getMatrix();
    public void setImageRect(RectF rect);
    public void setViewRect(RectF rect);
    /**
     * The sign of direction chooses the side being tested.
     */
    public boolean canScrollHorizontally(int direction);
    public boolean canScrollVertically(int direction);
    public boolean onTouch(MotionEvent event);
}
