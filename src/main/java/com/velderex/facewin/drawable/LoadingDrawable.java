/*
 * Draws a white disc with a soft shadow. Inside it goes either a grey ring with a 90-degree arc
 * that turns 10 degrees per frame or, when done is set, a tick icon. Geometry is cached from the
 * bounds size on the first draw and after each size change. While spinning, every draw posts
 * spinRunnable 16 ms ahead, and that runnable's invalidate triggers the next draw. The loop runs
 * until stop() clears spinning, and start() and stop() both force a redraw.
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
import android.support.v4.content.res.ResourcesCompat;

import com.velderex.facewin.R;
import com.velderex.facewin.util.SystemUtils;

public class LoadingDrawable extends Drawable {

    Paint trackPaint;
    Paint arcPaint;
    Paint shadowPaint;
    Drawable tickIcon;
    Context context;

    float centerX;
    float centerY;
    float radius;
    float tickRadius;
    /**
     * Arc start in degrees, clockwise from the 3 o'clock position as Canvas.drawArc measures it.
     */
    int angle = 0;

    int inset = 0;

    int lastWidth = 0;
    int lastHeight = 0;

    boolean spinning = true;

    boolean done = false;

    Runnable spinRunnable = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();

        }
    };


    public LoadingDrawable(Context context) {
        super();

        this.context = context;
        this.inset = SystemUtils.dpToPx(context, 5);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        shadowPaint.setAntiAlias(true);

        shadowPaint.setStyle(Paint.Style.FILL);

        shadowPaint.setColor(Color.WHITE);


        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setAntiAlias(true);

        trackPaint.setStyle(Paint.Style.STROKE);

        trackPaint.setColor(Color.parseColor("#FFE7E7E7"));
        trackPaint.setStrokeWidth(SystemUtils.dpToPx(context, 3));

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setAntiAlias(true);

        arcPaint.setStyle(Paint.Style.STROKE);

        arcPaint.setColor(Color.parseColor("#FFFAA7A6"));
        arcPaint.setStrokeWidth(SystemUtils.dpToPx(context, 3));
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        tickIcon = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.loading_tick, null);


    }

    @Override
    public void draw(Canvas canvas) {

        Rect rect = getBounds();

        // Recomputed only when width or height change. The centre is taken from the origin, not
        // from bounds.left/top. For example, 100x100 bounds with inset 10 give an 80-wide inner
        // box, centre 50,50, radius 40 and tickRadius about 26.7.
        if (rect.width() != lastWidth || rect.height() != lastHeight)
        {
            lastWidth = rect.width();
            lastHeight = rect.height();

            RectF rectF = new RectF(rect);

            rectF.left += inset;
            rectF.right -= inset;
            rectF.top += inset;
            rectF.bottom -= inset;

            centerX = rectF.width() / 2 + inset;
            centerY = rectF.height() / 2 + inset;

            radius = rectF.width() / 2;
            tickRadius = 2 * radius / 3;

        }


        // inset doubles as the shadow blur radius, so the shadow fits in the margin left around
        // the disc.
        drawShadow(canvas, centerX, centerY, radius, inset);

        if (done)
        {
            drawTick(canvas, centerX, centerY, tickRadius);
        }
        else
        {
            // The track uses tickRadius, so ring and tick share one footprint inside the larger
            // white disc.
            drawTrack(canvas, centerX, centerY, tickRadius);

            if (spinning)
            {
                angle += 10;
                // 370 wraps to 10, while exactly 360 is kept, which draws the same as 0.
                if (angle > 360)
                    angle = angle % 360;
                // About 60 frames a second, so a full turn of 36 steps takes roughly 0.6 s.
                scheduleSelf(spinRunnable, SystemClock.uptimeMillis() + 16);
            }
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

    public void start()
    {
        this.spinning = true;
        // Restarting puts the arc back at 3 o'clock.
        angle = 0;
        invalidateSelf();
    }

    public void stop()
    {
        // The redraw asked for here still draws the track and arc at the last angle but posts no
        // further frame.
        this.spinning = false;
        invalidateSelf();
    }

    protected void drawTrack(Canvas canvas, float centerX, float centerY,float radius)
    {
        canvas.drawCircle(centerX,centerY,radius, trackPaint);
        RectF rectF = new RectF();
        rectF.left = centerX - radius;
        rectF.top = centerY - radius;
        rectF.right = centerX + radius;
        rectF.bottom = centerY + radius;
        canvas.drawArc(rectF,angle,90,false, arcPaint);
    }


    protected void drawShadow(Canvas canvas, float centerX, float centerY,float radius,int shadowRadius)
    {
        shadowPaint.setShadowLayer(shadowRadius, 0F, 0F, Color.argb(0x19, 0, 0, 0));
        // Uses the cached field radius, not the radius parameter.
        canvas.drawCircle(centerX,centerY,this.radius, shadowPaint);
    }

    protected void drawTick(Canvas canvas, float centerX, float centerY,float radius)
    {
        tickIcon.setBounds((int)(centerX - radius), (int)(centerY - radius), (int)(centerX + radius), (int)(centerY + radius));
        tickIcon.draw(canvas);
    }
}
