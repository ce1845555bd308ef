/*
 * Fills a white rounded rectangle with a light shadow and draws it slightly off-white while
 * pressed. setState scans for state_pressed, invalidates on every call and returns true.
 */
package com.velderex.facewin.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.velderex.facewin.util.SystemUtils;

public class RoundRectPressDrawable extends Drawable {

    boolean pressed = false;

    Paint paint;

    /**
     * Protected so subclasses can replace it after this constructor runs.
     */
    protected float cornerRadius;

    /**
     * Shadow blur in raw pixels, not passed through dpToPx. draw shrinks the rectangle by the same
     * amount on each side so the blur stays inside the bounds.
     */
    int shadowRadius = 6;

    Context context;

    public RoundRectPressDrawable(Context context) {
        super();
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.FILL);

        paint.setShadowLayer(shadowRadius, 0F, 0F, Color.argb(0x26, 0, 0, 0));

        cornerRadius = SystemUtils.dpToPx(context, 4);

    }

    @Override
    public boolean setState(int[] state) {
        pressed = false;
        for (int st : state)
        {
            if (st == android.R.attr.state_pressed) {
                pressed = true;
                break;
            }
        }

        invalidateSelf();

        // Returns true even when the pressed flag did not change.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {

        RectF rect = new RectF(getBounds());

        rect.left += shadowRadius;
        rect.top += shadowRadius;
        rect.right -= shadowRadius;
        rect.bottom -= shadowRadius;

        paint.setColor(pressed ? Color.parseColor("#fffafafa") : Color.WHITE);

        canvas.drawRoundRect(rect,cornerRadius, cornerRadius, paint);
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
