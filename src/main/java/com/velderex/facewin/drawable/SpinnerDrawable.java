/*
 * Draws a faint white ring with a brighter 90-degree arc that advances 10 degrees on each draw
 * while spinning. Each draw posts spinRunnable about 16 ms ahead, and its invalidate brings the
 * next draw. stop() clears the flag so the loop ends, and the redraw it requests draws nothing,
 * since all drawing sits inside the spinning check.
 */
package com.velderex.facewin.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.velderex.facewin.util.SystemUtils;

public class SpinnerDrawable extends Drawable {

    Paint trackPaint;
    Paint arcPaint;
    Context context;

    float centerX;
    float centerY;
    float radius;
    /**
     * Arc start in degrees, clockwise from 3 o'clock; it is a float but is only stepped by whole
     * tens.
     */
    float angle;

    int lastWidth;
    int lastHeight;

    boolean spinning = true;

    Runnable spinRunnable = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();

        }
    };


    public SpinnerDrawable(Context context) {
        super();

        this.context = context;


        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setAntiAlias(true);

        trackPaint.setColor(Color.argb(0x19, 0xFF, 0xFF, 0xFF));
        trackPaint.setStyle(Paint.Style.STROKE);

        trackPaint.setStrokeWidth(SystemUtils.dpToPx(context, 3));

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setAntiAlias(true);

        arcPaint.setColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
        arcPaint.setStyle(Paint.Style.STROKE);

        arcPaint.setStrokeWidth(SystemUtils.dpToPx(context, 3));
        arcPaint.setStrokeCap(Paint.Cap.ROUND);


    }

    public void start()
    {
        this.spinning = true;
        invalidateSelf();
    }

    public void stop()
    {
        this.spinning = false;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {

        if (spinning) {

            Rect rect = getBounds();

            int currentWidth = rect.width();
            int currentHeight = rect.height();

            // The centre comes from width/2 and height/2 measured from the origin, and the radius
            // is half the width less dpToPx(6). For example, width 100 with dpToPx(6) = 12 gives
            // radius 38. Integer division happens before the float conversion.
            if (currentWidth != this.lastWidth || currentHeight != this.lastHeight) {
                this.centerX = rect.width() / 2;
                this.centerY = rect.height() / 2;

                this.radius = rect.width() / 2 - SystemUtils.dpToPx(context, 6);


            }

            canvas.drawCircle(centerX, centerY, radius, trackPaint);
            RectF rectF = new RectF();
            rectF.left = centerX - radius;
            rectF.top = centerY - radius;
            rectF.right = centerX + radius;
            rectF.bottom = centerY + radius;
            canvas.drawArc(rectF, angle, 90, false, arcPaint);

            angle += 10;
            // 370 wraps to 10; exactly 360 stays, which draws the same as 0.
            if (angle > 360) {
                angle = angle % 360;
            }

            // About 60 frames a second, so one full turn takes 36 frames, roughly 0.6 s.
            scheduleSelf(spinRunnable, SystemClock.uptimeMillis() + 16);
        }

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

}
