/*
 * Draws a white shadowed oval and, inside it, the on drawable when not pressed or the off drawable
 * when pressed. The oval and the inner box are rebuilt only when the bounds size changes, and the
 * children get their bounds at that point. setDrawables therefore has to be called before the
 * first draw at a given size, or the children keep their old bounds. setState redraws only when
 * the pressed flag flips.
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

import com.velderex.facewin.util.SystemUtils;

public class ShadowSwitchDrawable extends Drawable {

    Drawable onDrawable;
    Drawable offDrawable;

    Paint paint;
    RectF bounds;
    Rect innerBounds;
    boolean pressed = false;
    int shadowRadius;

    int lastWidth = 0;
    int lastHeight = 0;
    int inset;

    Context context;

    public ShadowSwitchDrawable(Context context)
    {
        super();
        this.context = context;
        inset = SystemUtils.dpToPx(context, 8);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.FILL);

        paint.setColor(Color.WHITE);

        shadowRadius = SystemUtils.dpToPx(context, 3);

        paint.setShadowLayer(shadowRadius, 0F, 0F, Color.argb(0x19, 0, 0, 0));

    }

    public void setDrawables(Drawable on, Drawable off)
    {
        this.onDrawable = on;
        this.offDrawable = off;
    }


    @Override
    public void draw(Canvas canvas) {
        Rect area = getBounds();
        int width = area.width();
        int height = area.height();

        // Boxes are measured from the origin using width and height only. For example, 60x60
        // bounds with shadowRadius 6 and inset 16 give an oval from 6 to 54 and an inner box from
        // 22 to 38.
        if (lastHeight != height || lastWidth != width) {
            lastHeight = height;
            lastWidth = width;

            bounds = new RectF();
            bounds.left = shadowRadius;
            bounds.top = shadowRadius;
            bounds.right = area.width() - shadowRadius;
            bounds.bottom = area.height() - shadowRadius;


            // All four sides of the copy are overwritten below, so only the size of area matters.
            innerBounds = new Rect(area);

            innerBounds.right = area.width() - shadowRadius - inset;
            innerBounds.top = shadowRadius + inset;

            innerBounds.left = shadowRadius + inset;
            innerBounds.bottom = area.height() - shadowRadius - inset;

            if (onDrawable != null)
                onDrawable.setBounds(innerBounds);

            if (offDrawable != null)
                offDrawable.setBounds(innerBounds);

        }
        // bounds stays null until a draw sees a size other than 0x0, since lastWidth and
        // lastHeight start at 0.
        if (bounds != null) {

            // Pressed dims the oval to alpha 0x99; otherwise it is fully opaque.
            paint.setAlpha(pressed ? 0x99 : 0x00FF);
            canvas.drawOval(
                    bounds,
                    paint);
        }

        if (pressed) {
            if (offDrawable != null)
                offDrawable.draw(canvas);
        } else {
            if (onDrawable != null)
                onDrawable.draw(canvas);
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

    @Override
    public boolean setState(int[] state) {
        boolean isPressed = false;
        for (int st : state) {
            if (st == android.R.attr.state_pressed) {
                isPressed = true;
                break;
            }
        }
        if (isPressed != this.pressed) {
            this.pressed = isPressed;
            invalidateSelf();
        }

        return super.setState(state);
    }
}
