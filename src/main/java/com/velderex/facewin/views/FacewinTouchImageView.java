/*
 * An image-editing view built on TouchImageViewWithMask. It draws a grid over the shown image
 * while its state is not NONE, keeps the bitmap last set, and can cut out the part of that bitmap
 * visible in the view. setState asks for a redraw when the state returns to NONE, so the grid
 * disappears. getVisibleBitmap maps the view's corners to bitmap coordinates and crops that
 * rectangle.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.velderex.facewin.drawable.GridDrawable;

/**
 * 图像编辑的ImageView
 */
public class FacewinTouchImageView extends TouchImageViewWithMask {
    GridDrawable gridDrawable;

    @Override
    protected void initPaints() {
        super.initPaints();
        // Created with the superclass paints, so onDraw relies on initPaints having run before the
        // first draw.
        gridDrawable = new GridDrawable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画网格线
        if (state != State.NONE) {
            // Bounds are reset on each draw, so the grid follows every pan and zoom.
            gridDrawable.setBounds(getRealImageRect());
            gridDrawable.draw(canvas);
        }
    }

    @Override
    protected void setState(State state) {
        super.setState(state);
        if(state == State.NONE){
            // postInvalidate can be called from any thread; the next draw skips the grid.
            postInvalidate();
        }
    }

    public FacewinTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacewinTouchImageView(Context context) {
        super(context);
    }


    @Override
    public void setImageBitmap(Bitmap bm) {
        // Only bitmaps passed through this method are recorded; other ways of setting the image
        // leave sourceBitmap unchanged.
        sourceBitmap = bm;
        super.setImageBitmap(bm);
    }

    Bitmap sourceBitmap;

    public Bitmap getVisibleBitmap() {
        if (sourceBitmap == null) {
            return null;
        }

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        int imageRenderWidth = (int) getImageWidth();
        int imageRenderHeight = (int) getImageHeight();

        // 小于控件尺寸
        if (viewWidth >= imageRenderWidth && viewHeight >= imageRenderHeight) {
            // The source object itself is returned here, not a copy.
            return sourceBitmap;
        }

        Rect rect = new Rect();
        // The mapped corners are truncated to whole pixels. Example: corners that map to (0,0) and
        // (500,500) cut a 500x500 region.
        PointF pointLeftTop = viewToBitmapPoint(0, 0, true);
        PointF pointRightBottom = viewToBitmapPoint(viewWidth, viewHeight, true);
        rect.top = (int) pointLeftTop.y;
        rect.bottom = (int) pointRightBottom.y;
        rect.left = (int) pointLeftTop.x;
        rect.right = (int) pointRightBottom.x;
        // Bitmap.createBitmap requires the rectangle to have positive size and to lie inside the
        // source bitmap.
        return Bitmap.createBitmap(sourceBitmap,
                rect.left,
                rect.top,
                rect.width(),
                rect.height());
    }

    /**
     * Compares identity, not pixel content.
     */
    public boolean isCurrentBitmap(Bitmap bitmap){
        return sourceBitmap == bitmap;
    }
}
