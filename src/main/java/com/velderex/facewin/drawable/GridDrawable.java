/*
 * Draws a rule-of-thirds grid over its bounds: two horizontal and two vertical lines with a
 * 2-pixel, translucent white stroke set up once in the constructor. Calls to set alpha or a colour
 * filter have no effect.
 */
package com.velderex.facewin.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class GridDrawable extends Drawable {

    Paint paint;

    public GridDrawable()
    {
        super();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));

        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {

        Rect bounds = getBounds();

        // Integer division floors each third, so for a height of 100 the horizontal lines land 33
        // and 66 below the top.
        int linePos = bounds.top + bounds.height() / 3;
        canvas.drawLine(bounds.left,linePos, bounds.right,linePos,paint);

        linePos = bounds.top + bounds.height() * 2 / 3;
        canvas.drawLine(bounds.left,linePos, bounds.right,linePos,paint);

        // Vertical lines use the same rule on the width and are offset from bounds.left, so the
        // grid follows the bounds wherever they sit.
        linePos = bounds.left + bounds.width() / 3;
        canvas.drawLine(linePos,bounds.top, linePos,bounds.bottom,paint);

        linePos = bounds.left + bounds.width() * 2 / 3;
        canvas.drawLine(linePos,bounds.top, linePos,bounds.bottom,paint);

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
