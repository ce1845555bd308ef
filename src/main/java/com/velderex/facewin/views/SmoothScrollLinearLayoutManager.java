/*
 * Layout manager that runs its own LinearSmoothScroller for scrollSmoothly, with a speed set by
 * speedFactor and a final position that always puts the target's start edge at a fixed distance
 * from the list's start. The two offsets are simply added, so they act as one distance.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * LinearLayoutManager whose smooth scroll brings the target item to the start of the list, at
 * startOffset + endOffset from the start edge, at speedFactor milliseconds per inch.
 */
public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    /**
     * Milliseconds per inch; 25 is LinearSmoothScroller's own speed.
     */
    float speedFactor = 25f;
    /**
     * Room kept before the target, so the items ahead of it stay in sight.
     */
    int startOffset = 0;
    /**
     * Room covered at the start edge by something floating over the list.
     */
    int endOffset = 0;

    public SmoothScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public SmoothScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setSpeedFactor(float speedFactor) {
        this.speedFactor = speedFactor;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public void scrollSmoothly(RecyclerView recyclerView, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The direction comes from LinearLayoutManager and points toward the target's
                // position.
                return SmoothScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: e.g. 25 at 480 dpi gives about 0.052, so 1000 pixels
                // take about 52 ms.
                return speedFactor / displayMetrics.densityDpi;
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Ignores the end edges and snapPreference; e.g. boxStart 0, offsets 100 and 50
                // and viewStart 600 give -450, moving the view's start to 150.
                return boxStart + startOffset + endOffset - viewStart;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
