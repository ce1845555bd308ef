/*
 * View that hosts a single LockStateDrawable: it sizes the drawable to the whole view, draws it on
 * every onDraw and forwards the progress calls to it. The drawable reports its own changes through
 * the callback set in init, which this view turns into redraws, so that callback must stay set for
 * the drawable to animate.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.velderex.facewin.drawable.LockStateDrawable;

/**
 * Download state over a template: the down icon while it waits, then a ring that fills with the
 * progress and opens up when the download is done.
 */
public class FaceWinTemplateMaskView extends View {

    LockStateDrawable lockDrawable;

    public FaceWinTemplateMaskView(Context context) {
        super(context);
        init();
    }

    public FaceWinTemplateMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        lockDrawable = new LockStateDrawable(getContext());
        lockDrawable.setCallback(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawable measures its centre from 0,0, so its bounds start there.
        lockDrawable.setBounds(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        lockDrawable.draw(canvas);
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        if (dr == lockDrawable) {
            // The redraw waits for the next animation frame instead of happening inside the
            // drawable's call.
            postInvalidateOnAnimation();
        } else {
            super.invalidateDrawable(dr);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the view accept schedule and invalidate requests from the drawable it owns.
        return super.verifyDrawable(who) || who == lockDrawable;
    }

    /**
     * Back to an empty ring, so nothing of an earlier item shows.
     */
    public void resetProgress() {
        lockDrawable.setProgress(0);
    }

    public void startProgress() {
        lockDrawable.reset();
        invalidate();
    }

    /**
     * Progress in percent; 100 opens the mask.
     */
    public void setProgress(int progress) {
        // No invalidate here, unlike startProgress; the view redraws only if the drawable asks
        // through its callback.
        lockDrawable.setProgress(progress);
    }

    public void showPending() {
        lockDrawable.forceLock();
    }
}
