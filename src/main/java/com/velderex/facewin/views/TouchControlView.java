/*
 * Routes a touch gesture to one of two receivers: until the finger has moved past the touch slop
 * the events go to onTouchDefault, and the first move that passes it decides the gesture for good.
 * A mostly vertical move switches it to onTouchVertical, which then gets a made-up down at that
 * point followed by the rest of the gesture.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Transparent view that takes the touches over an area and hands them on: a gesture that turns
 * out to be a vertical drag goes to onTouchVertical, every other touch to onTouchDefault.
 */
public class TouchControlView extends View {

    public interface OnTouchEventDispatchListener {
        void onTouchDefault(MotionEvent ev);

        void onTouchVertical(MotionEvent ev);
    }

    OnTouchEventDispatchListener dispatchListener;
    /**
     * Slop in pixels for this display.
     */
    int touchSlop;
    float downX;
    float downY;
    /**
     * 0 undecided, 1 default, 2 vertical; set once per gesture.
     */
    int mode = 0;

    public TouchControlView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TouchControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTouchEventDispatchListener(OnTouchEventDispatchListener listener) {
        dispatchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a listener it behaves as a plain View.
        if (dispatchListener == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            mode = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mode == 0) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            // E.g. slop 16: dx 5, dy 30 goes vertical; dx 20, dy 10 goes default; dx 10, dy 10
            // stays undecided and keeps going to onTouchDefault.
            if (dy > touchSlop && dy > dx) {
                mode = 2;
                // The default receiver gives up the gesture, the vertical one starts it here.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                dispatchListener.onTouchDefault(cancel);
                cancel.recycle();
                // The down uses the current position, not downX and downY, so the vertical
                // receiver starts where the finger is now.
                MotionEvent down = MotionEvent.obtain(ev);
                down.setAction(MotionEvent.ACTION_DOWN);
                dispatchListener.onTouchVertical(down);
                down.recycle();
            } else if (dx > touchSlop) {
                mode = 1;
            }
        }
        if (mode == 2) {
            dispatchListener.onTouchVertical(ev);
        } else {
            dispatchListener.onTouchDefault(ev);
        }
        // Always true, so the rest of the gesture keeps coming here.
        return true;
    }
}
