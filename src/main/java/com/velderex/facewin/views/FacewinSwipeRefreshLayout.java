/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it turns horizontal, so a child that
 * scrolls sideways keeps the stream instead of the refresh pull taking it. A down records the
 * start point, and a move past the slop that is wider than it is tall sets the flag. Later moves
 * then return false at once, and up or cancel clears the flag.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class FacewinSwipeRefreshLayout extends SwipeRefreshLayout {

    private float downX;
    private float downY;

    /**
     * Distance a touch can wander before we think the user is scrolling in pixels
     */
    private final int touchSlop;
    private boolean horizontalDragging;

    public FacewinSwipeRefreshLayout(Context context) {
        super(context);
        // Read once per instance and reused for every move.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public FacewinSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                horizontalDragging = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                horizontalDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (horizontalDragging) {
                    // Super is skipped for the rest of the gesture once it is marked horizontal.
                    return false;
                }
                float y = ev.getY();
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(y - downY);
                // Example with a slop of 16: a move 20 px across and 10 px down is horizontal,
                // while one 20 px across and 30 px down is left to super.
                if (dx > touchSlop && dx > dy) {
                    horizontalDragging = true;
                    return false;
                }
                break;
        }
        // Downs, ups, cancels and vertical moves still reach super, so its own pull tracking stays
        // current.
        return super.onInterceptTouchEvent(ev);
    }


}
