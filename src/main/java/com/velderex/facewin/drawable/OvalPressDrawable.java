/*
 * Draws a stroked circle centred in its bounds, with a filled check mark inside when mode is 1,
 * and shrinks it while pressed. setState records the enabled and pressed flags. Each draw then
 * steps pressProgress by 0.025 toward 0.25 while pressed, or back to 0 when released, and calls
 * invalidateSelf until the limit is reached, so the animation advances one step per frame. When
 * disabled, the circle takes a colour from a resource and any shrink is cleared.
 */
package com.velderex.facewin.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

import com.velderex.facewin.R;
import com.velderex.facewin.util.SystemUtils;

public class OvalPressDrawable extends Drawable {

    boolean pressed = false;
    boolean enabled = false;

    Paint paint;

    float strokeWidth = 0;
    float size = 0;

    float pressProgress = 0;

    Context context;

    int mode;

    /**
     * Alpha from setAlpha, 0 to 255, multiplied into the paint colour's own alpha on each draw.
     */
    int alpha = 255;

    public OvalPressDrawable(Context context) {
        super();
        this.context = context;
        strokeWidth = SystemUtils.dpToPx(context, 2);
        size = SystemUtils.dpToPx(context, 3);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setStrokeWidth(strokeWidth);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMode(int mode)
    {
        this.mode = mode;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (enabled)
            paint.setColor(Color.BLACK);
        else {
            // Clears the shrink at once, so a disabled control always draws at full size.
            pressProgress = 0;
            paint.setColor(ResourcesCompat.getColor(context.getResources(), R.color.black_40, null));
        }
        // The alpha set on the drawable applies on top of the color's own.
        paint.setAlpha(paint.getAlpha() * alpha / 255);

        canvas.save();

        Rect rect = getBounds();
        RectF rectF;
        float dx = strokeWidth;
        float dy = strokeWidth;
        // Centres a square inside non-square bounds and insets it by strokeWidth so the stroke is
        // not cut at the edge. For 120x100 bounds with strokeWidth 4: dx = 4 + 10 = 14 and dy = 4,
        // giving a 92x92 square. An odd size difference loses half a pixel to integer division.
        if (rect.height() != rect.width())
        {
            if (rect.width() > rect.height())
            {
                dx += (rect.width() - rect.height()) / 2;
            }
            else
            {
                dy += (rect.height() - rect.width()) / 2;
            }

        }

        rectF = new RectF(rect);
        rectF.left += dx;
        rectF.right -= dx;
        rectF.top += dy;
        rectF.bottom -= dy;

        // pressProgress stays within 0..0.25, so the oval scales between 100% and 75%. The scale
        // is about the canvas origin, then shifted back by what it moved the oval's centre, so it
        // shrinks about that centre. For centre x 50 at scale 0.75: translateX = 50 * 0.25 = 12.5.
        float scale = 1 - pressProgress;

        float translateX = rectF.centerX() * (1 - scale);
        float translateY = rectF.centerY() * (1 - scale);
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        canvas.concat(matrix);

        drawOval(canvas, rectF);
        // Any mode other than 1 draws the circle alone.
        if (mode == 1)
        {
            drawCheck(canvas, rectF.width() / 2, dx, dy);
        }


        canvas.restore();


        // Runs after restore, and only when enabled; each step's invalidate requests the frame
        // that takes the next step.
        if (enabled)
        {
            if (pressed)
            {
                animatePress(false);
            }
            else
            {
                animatePress(true);
            }
        }


    }

    protected void drawOval(Canvas canvas, RectF rectF)
    {
        // Resets width and style on every call because drawCheck leaves the paint filled with a
        // stroke width of 1.
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawOval(rectF, paint);
    }

    // Draws the check mark as two filled quadrilaterals.
    protected void drawCheck(Canvas canvas, float radius,float dx, float dy)
    {

        // 1.414 approximates the square root of 2, converting between a length and its 45-degree
        // projection. edgeLength is the diagonal of a square of side size, and cornerEdgeLength is
        // the side of one whose diagonal is size.
        float edgeLength = size * 1.414f;

        float cornerEdgeLength = size / 1.414f;
        // The long stroke is 8/9 of the radius. xEdgeLength is its 45-degree projection, and edgeY
        // is that projection for half of it.
        float totalLength0 = 8 * radius / 9;

        float xEdgeLength = totalLength0 / 1.414f;

        float edgeY = totalLength0 / 2 / 1.414f;

        float totalLength = xEdgeLength + edgeY + edgeLength;

        float edgeX = totalLength / 2;


        // dx + radius and dy + radius give the centre of the circle's square measured from the
        // canvas origin. The corners are placed so the check spans totalLength horizontally around
        // that centre.
        float cornerX = dx + radius - edgeX;
        float cornerY = dy + radius - (xEdgeLength + edgeLength) / 2;

        float leftX = cornerX + cornerEdgeLength;
        float rightX = dx + radius + edgeX;


        float highX = rightX - cornerEdgeLength;

        float lowY = cornerY + cornerEdgeLength;

        float midY = lowY + xEdgeLength - edgeY;
        float leftY = midY - cornerEdgeLength;

        float highY = midY + edgeY;


        float midX = cornerX + edgeY;

        float lowX = midX + edgeLength / 2;


        float midX2 = midX + edgeLength;
        float midY2 = highY + edgeLength / 2;

        Path leftPath = new Path();

        paint.setStrokeWidth(size);
        paint.setStyle(Paint.Style.FILL);
        // Rounds the quadrilaterals' corners with a 5-pixel radius; the 1f below overrides the
        // width set from size just above.
        paint.setPathEffect(new CornerPathEffect(5));
        paint.setStrokeWidth(1f);

        leftPath.moveTo(cornerX, midY);
        leftPath.lineTo(lowX, midY2);
        leftPath.lineTo(midX2, highY);
        leftPath.lineTo(leftX, leftY);
        leftPath.lineTo(cornerX, midY);
        leftPath.close();
        canvas.drawPath(leftPath, paint);


        Path rightPath = new Path();
        rightPath.moveTo(midX, highY);
        rightPath.lineTo(lowX, midY2);
        rightPath.lineTo(rightX, lowY);
        rightPath.lineTo(highX, cornerY);
        rightPath.lineTo(midX, highY);
        rightPath.close();
        canvas.drawPath(rightPath, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public boolean setState(int[] state)
    {
        boolean isPressed = false;
        boolean isEnabled = false;
        for (int st : state) {
            if (st == android.R.attr.state_enabled) {
                isEnabled = true;
            }
            if (st == android.R.attr.state_pressed) {
                isPressed = true;
                break;
            }
        }
        // Each flag that changed triggers a redraw, and that redraw starts or reverses the press
        // animation.
        if (isEnabled != this.enabled) {
            this.enabled = isEnabled;
            invalidateSelf();
        }
        if (isPressed != this.pressed) {
            this.pressed = isPressed;
            invalidateSelf();
        }

        return super.setState(state);
    }

    protected void animatePress(boolean reverse)
    {
        // Ten steps take progress from 0 to 0.25. The clamps absorb float rounding so the limits
        // are hit exactly and the invalidation chain ends.
        if (!reverse && pressProgress < 0.25f)
        {
            pressProgress += 0.025f;
            if (pressProgress > 0.25f)
                pressProgress = 0.25f;
            invalidateSelf();
        }

        else if (reverse && pressProgress > 0)
        {
            pressProgress -= 0.025f;
            if (pressProgress < 0)
                pressProgress = 0;
            invalidateSelf();
        }
    }

}
