/*
 * A NestedScrollView that leaves a touch stream to its children once the drag turns horizontal,
 * reports touch down and up to a listener, and scrolls by code through a 350 ms decelerating
 * Animation. While a ScrollAnimation is running, both touch methods consume every event without
 * passing it on, so touches cannot interrupt the animated scroll. The listener gets onTouchDown
 * for each down and move that reaches the listener calls, and onTouchUp for up and cancel.
 * isSmoothScrolling only records which of the two smoothScrollTo methods ran last.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class FacewinNestedScrollView extends NestedScrollView {

    /**
     * Null until the first smooth scroll. Its hasEnded decides whether the touch handlers block
     * input.
     */
    ScrollAnimation scrollAnimation;
    /**
     * Shared by every ScrollAnimation this view creates.
     */
    DecelerateInterpolator interpolator = new DecelerateInterpolator();
    private float downX;
    private float downY;
    /**
     * Set once a move passes the slop horizontally and stays set until the next down, up or
     * cancel.
     */
    private boolean horizontalDragging;
    boolean isSmoothScrolling = false;
    TouchStateListener touchStateListener;

    public FacewinNestedScrollView(Context context) {
        super(context);
    }

    public FacewinNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchStateChangeListener(TouchStateListener listener) {
        touchStateListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (scrollAnimation == null || scrollAnimation.hasEnded()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    downX = ev.getX();
                    horizontalDragging = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    horizontalDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (horizontalDragging) {
                        // Horizontal moves return here before the listener calls and super, so
                        // they report no onTouchDown.
                        return false;
                    }
                    // Example with a slop of 16 px: down at (100,100) and a move to (120,110) give
                    // dx 20 and dy 10, which marks the drag horizontal.
                    float y = ev.getY();
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(y - downY);
                    // A move counts as horizontal once its x distance from the down point exceeds
                    // the touch slop and also exceeds the y distance.
                    if (dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > dy) {
                        horizontalDragging = true;
                        return false;
                    }
                    break;
            }
            // Moves report onTouchDown as well, so the listener hears it many times per gesture
            // and must tolerate repeats.
            if(ev.getAction() == MotionEvent.ACTION_DOWN){
                if(touchStateListener != null)touchStateListener.onTouchDown();
            }
            if(ev.getAction() == MotionEvent.ACTION_MOVE){
                if(touchStateListener != null)touchStateListener.onTouchDown();
            }
            if(ev.getAction() == MotionEvent.ACTION_UP){
                if(touchStateListener != null)touchStateListener.onTouchUp();
            }
            if(ev.getAction() == MotionEvent.ACTION_CANCEL){
                if(touchStateListener != null)touchStateListener.onTouchUp();
            }
            // Super still runs so NestedScrollView keeps its own drag tracking current.
            return super.onInterceptTouchEvent(ev);
        } else {
            // Intercepting during the animation routes the rest of the stream to onTouchEvent,
            // which swallows it too.
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events arrive here rather than through interception once this view has taken the stream,
        // so the listener is told here as well.
        if (scrollAnimation == null || scrollAnimation.hasEnded()) {
            if(ev.getAction() == MotionEvent.ACTION_DOWN){
                if(touchStateListener != null)touchStateListener.onTouchDown();
            }
            if(ev.getAction() == MotionEvent.ACTION_MOVE){
                if(touchStateListener != null)touchStateListener.onTouchDown();
            }
            if(ev.getAction() == MotionEvent.ACTION_UP){
                if(touchStateListener != null)touchStateListener.onTouchUp();
            }
            if(ev.getAction() == MotionEvent.ACTION_CANCEL){
                if(touchStateListener != null)touchStateListener.onTouchUp();
            }
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    // Intentionally does nothing
    @Override
    public void fling(int y) {

    }

    /**
     * True from smoothScrollToLocked until the next smoothScrollToUnlocked; the animation
     * finishing does not clear it.
     */
    public boolean isScrolling(){
        return isSmoothScrolling;
    }

    /**
     * The new animation replaces any earlier one, both in the field and as the view's running
     * animation, and starts from the current scrollY.
     */
    public void smoothScrollToLocked(int y) {
        isSmoothScrolling =true;
        scrollAnimation = new ScrollAnimation(y);
        startAnimation(scrollAnimation);
    }

    public void smoothScrollToUnlocked(int y) {
        isSmoothScrolling =false;
        scrollAnimation = new ScrollAnimation(y);
        startAnimation(scrollAnimation);
    }

    public interface TouchStateListener{
        void onTouchDown();
        void onTouchUp();
    }

    class ScrollAnimation extends Animation {
        final int durationMs = 350;
        int startY;
        int targetY;
        int deltaY;

        ScrollAnimation(int scrollToY) {
            targetY = scrollToY;
            // Start and delta are fixed when the animation is built.
            startY = getScrollY();
            deltaY = scrollToY - startY;
            setDuration(durationMs);
            setInterpolator(interpolator);
        }

        @Override
        protected void applyTransformation(float timeProgress, Transformation transform) {
            super.applyTransformation(timeProgress, transform);
            // The progress is already shaped by the interpolator. Example: from 200 to 800 at
            // progress 0.5 the view scrolls to 500; x stays 0.
            scrollTo(0, startY + (int) (deltaY * timeProgress));
        }
    }
}
