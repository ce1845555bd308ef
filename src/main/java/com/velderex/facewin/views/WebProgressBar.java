/*
 * Paints a filled rectangle from the left edge whose width follows a percent; both setters
 * invalidate the view so onDraw repaints with the new colour or width.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin bar across the top of a web page: the coloured part covers progress percent of the width.
 */
public class WebProgressBar extends View {

    Paint paint = new Paint();
    int progress = 0;

    public WebProgressBar(Context context) {
        this(context, null);
    }

    public WebProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setProgressBarColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Progress in percent, 0 to 100.
     */
    public void updateProgress(int progress) {
        // Clamped: 150 draws the full width, -5 draws nothing.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At 1080 px and 37 percent the bar ends at x = 399.6.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
