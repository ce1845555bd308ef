/*
 * Paints a light grey background over the whole bounds and draws the default rectangle image
 * centred on it, scaled down only when it would not fit. onBoundsChange recomputes the matrix each
 * time the bounds change, and draw applies it.
 */
package com.velderex.mdlfresco.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.velderex.mdlfresco.FrescoResources;

/**
 * 占位图Drawable
 */

public class PlaceholderDrawable extends Drawable {

    Drawable placeholderImage;
    Context context;

    public PlaceholderDrawable(Context _context) {

        context = _context;
        // 自动设置矩形
        placeholderImage = context.getResources().getDrawable(FrescoResources.Drawables.fresco_default_rect);
        // The inner drawable keeps its intrinsic size; its placement comes entirely from
        // drawMatrix.
        placeholderImage.setBounds(0, 0, placeholderImage.getIntrinsicWidth(), placeholderImage.getIntrinsicHeight());
        drawMatrix = new Matrix();
    }

    @Override
    public void draw(Canvas canvas) {

        // 背景色 #f0f0f0
        canvas.drawColor(0xFFF0F0F0);
        // Save and restore keep the matrix to the inner drawable only.
        canvas.save();
        canvas.concat(drawMatrix);
        placeholderImage.draw(canvas);
        canvas.restore();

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


    /**
     * Created in the constructor and reset in onBoundsChange before each recomputation.
     */
    Matrix drawMatrix;

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        drawMatrix.reset();
        int viewWidth = bounds.width(), viewHeight = bounds.height();
        int intrinsicWidth = placeholderImage.getIntrinsicWidth(), intrinsicHeight = placeholderImage.getIntrinsicHeight();

        final float dx, dy, scale;
        // Images that already fit are never enlarged.
        if (intrinsicWidth <= viewWidth && intrinsicHeight <= viewHeight) {
            scale = 1.0f;
        } else {
            // Calculate to scale image such small as possible, and large as view.
            scale = Math.min((float) viewWidth / (float) intrinsicWidth,
                    (float) viewHeight / (float) intrinsicHeight);

        }
        // Adding 0.5 before the int cast rounds the centring offset. Example: a 200x100 image in
        // 100x100 bounds gives a scale of 0.5, dx = 0, and dy = (100 - 50) * 0.5 + 0.5 = 25.5,
        // truncated to 25.
        dx = (int) ((viewWidth - intrinsicWidth * scale) * 0.5f + 0.5f);
        dy = (int) ((viewHeight - intrinsicHeight * scale) * 0.5f + 0.5f);
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate(dx, dy);
    }
}
