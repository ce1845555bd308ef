/*
 * Draws a dark translucent overlay with rounded corners whose look depends on state. In state 1 it
 * is a ring hole partly covered by a shrinking pie; in state 2 the hole widens; in state 3 it is a
 * full overlay with a lock icon; in state 4 it is the ring hole around a down icon. Once
 * setProgress brings the sweep to 360, draw moves itself to state 2 and then to state 0, where
 * nothing is drawn. forceLock jumps to state 4 from any state; finishLock does so only from state
 * 3.
 */
package com.velderex.facewin.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

import com.velderex.facewin.R;
import com.velderex.facewin.util.SystemUtils;

public class LockStateDrawable extends Drawable {

    Paint paint;
    Drawable downIcon;
    Drawable lockIcon;

    int state;

    /**
     * 1 Ring Progress
     * 2 Fill
     * 3 Lock
     * 4 Down Icon
     */


    int cornerRadius;
    int ringRadius;
    int iconHalfSize;

    int sweepAngle = 0;
    int fillRadius;

    Context context;

    public LockStateDrawable(Context context)
    {
        super();
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);


        paint.setColor(Color.argb(0x99, 0, 0, 0));

        paint.setStyle(Paint.Style.FILL);

        downIcon = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.pic_down, null);
        lockIcon = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.pic_lock, null);

        cornerRadius = SystemUtils.dpToPx(context, 4);
        // The hole's radius is dpToPx(1) larger than half the down icon, leaving a thin
        // transparent gap around the icon and the pie.
        ringRadius = downIcon.getIntrinsicHeight() / 2 + SystemUtils.dpToPx(context, 1);
        iconHalfSize = downIcon.getIntrinsicHeight() / 2;

    }


    public void reset()
    {
        // Only the state changes; sweepAngle and fillRadius keep their old values.
        state = 1;
    }

    public void finishLock()
    {
        if (state == 3) {
            state = 4;
            invalidateSelf();
        }
    }

    public void forceLock()
    {
        if (state != 4) {
            state = 4;
            invalidateSelf();
        }
    }

    public void setProgress(int progress)
    {
        state = 1;
        // progress acts as a percentage: 50 gives 180 degrees, and 100 gives 360, which makes the
        // next draw start the expand step.
        sweepAngle = (int)(360 * 0.01f * progress);

        invalidateSelf();
    }




    @Override
    public void draw(Canvas canvas) {

        RectF rectF = new RectF(getBounds());

        switch (state)
        {
            case 1:
                drawRingProgress(canvas, rectF);
                break;
            case 2:
                drawExpanding(canvas, rectF);
                break;
            case 3:
                drawLockIcon(canvas, rectF);
                break;
            case 4:
                drawDownIcon(canvas, rectF);
                break;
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

    protected void drawLockIcon(Canvas canvas, RectF rectF)
    {
        canvas.drawPath(roundRectPath(rectF), paint);


        int centerX = (int)rectF.width() / 2, centerY = (int)rectF.height() / 2;

        int radius = lockIcon.getIntrinsicWidth() / 2;

        lockIcon.setBounds(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        lockIcon.draw(canvas);
    }

    protected void drawSweep(Canvas canvas, int centerX, int centerY, int radius)
    {
        RectF rectF = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Starts at 12 o'clock and sweeps the negative angle sweepAngle - 360, counter-clockwise,
        // as a wedge. At sweepAngle 90 it covers the other 270 degrees, so the uncovered part
        // grows clockwise with progress.
        canvas.drawArc(rectF, -90, sweepAngle -360, true, paint);
    }

    protected void drawExpanding(Canvas canvas, RectF rectF)
    {

        int radius = Math.max((int)rectF.width() / 2, (int)rectF.height() / 2);

        // fillRadius grows by 3 per frame from ringRadius. For example, 200x200 bounds with
        // ringRadius 25 need 25 frames to reach 100.
        if (fillRadius < radius) {
            int step = 3;
            fillRadius += step;
            canvas.drawPath(ringPath(rectF, fillRadius), paint);
            invalidateSelf();
        }
        else {
            // State 0 matches no case in draw, so nothing is drawn until another method sets a
            // state.
            state = 0;
            invalidateSelf();
        }
    }

    protected void drawRingProgress(Canvas canvas, RectF rectF)
    {
        canvas.drawPath(ringPath(rectF, ringRadius), paint);

        int centerX = (int)rectF.width() / 2, centerY = (int)rectF.height() / 2;

        if (sweepAngle < 360) {
            drawSweep(canvas, centerX, centerY, iconHalfSize);
        }
        else if (sweepAngle >= 360) {
            invalidateSelf();
            state = 2;
            fillRadius = ringRadius;
        }

    }

    protected void drawDownIcon(Canvas canvas, RectF rectF)
    {
        canvas.drawPath(ringPath(rectF, ringRadius), paint);

        int centerX = (int)rectF.width() / 2, centerY = (int)rectF.height() / 2;

        downIcon.setBounds(centerX - iconHalfSize, centerY - iconHalfSize, centerX + iconHalfSize, centerY + iconHalfSize);
        downIcon.draw(canvas);
    }


    protected Path roundRectPath(RectF rectF)
    {
        Path path = new Path();
        path.addRoundRect(rectF,cornerRadius,cornerRadius, Path.Direction.CW);
        path.close();
        return path;
    }

    protected Path ringPath(RectF rectF, int radius)
    {
        Path path = new Path();
        float centerX = rectF.width() / 2;
        float centerY = rectF.height() / 2;

        Path circlePath = new Path();
        circlePath.moveTo(centerX + radius, centerY + radius);
        circlePath.addCircle(centerX,centerY,radius, Path.Direction.CW);

        path.moveTo(0,0);

        path.addRoundRect(rectF,cornerRadius,cornerRadius, Path.Direction.CW);

        // XOR punches the centred circle out of the rounded rectangle while the circle lies inside
        // it; any part of the circle beyond the rectangle is filled instead.
        path.op(circlePath, Path.Op.XOR);

        return path;
    }

}
