/*
 * ImageView held in MATRIX scale type whose one Matrix carries the whole transform: fitImageToView
 * rebuilds it as a centred fit, a pinch multiplies it around the fingers' focus and a one-finger
 * drag shifts it, and after each change clampTranslation pulls it back before setImageMatrix shows
 * it. The zoom field follows the same factor so the pinch can be bounded, and the matrix only ever
 * gets scaling and translation, which the size and point mapping helpers rely on. A drawable of
 * the same intrinsic size as the last fitted one keeps the current transform.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image centred (as FIT_CENTER) and lets the user pinch-zoom up to
 * maxZoom times that fit and drag the zoomed image. The image never leaves the view: an axis
 * smaller than the view stays centred, a larger one keeps its edges outside the view.
 */
public class TouchImageView extends ImageView {

    public enum State {NONE, DRAG, ZOOM}

    /**
     * NONE between gestures, DRAG from the first finger down, ZOOM once a pinch begins; only DRAG
     * moves the image.
     */
    protected State state = State.NONE;

    final float maxZoom = 3f;
    /**
     * Current zoom relative to the fitted size, 1 to maxZoom.
     */
    float zoom = 1f;

    Matrix imageMatrix = new Matrix();
    /**
     * Scratch array reused by the getters and the clamp, so reading the matrix allocates nothing.
     */
    float[] matrixValues = new float[9];
    PointF lastTouch = new PointF();
    /**
     * -1 means nothing is fitted, so any next drawable counts as a new size.
     */
    int lastDrawableWidth = -1;
    int lastDrawableHeight = -1;

    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // ZOOM keeps the move handling from also dragging during a pinch.
                setState(State.ZOOM);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float newZoom = Math.max(1f, Math.min(maxZoom, zoom * factor));
                // E.g. zoom 2.5 and factor 1.4 give 3.5, clamped to 3; the factor becomes 1.2 so
                // the matrix grows exactly as far as zoom.
                factor = newZoom / zoom;
                zoom = newZoom;
                // Scaling around the focus keeps the point between the fingers in place before the
                // clamp.
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                clampTranslation();
                setImageMatrix(imageMatrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap still reaches the view's click listener.
                return performClick();
            }
        });
    }

    /**
     * The zoom works through the image matrix, so the view always keeps MATRIX. The fit the image
     * starts from is FIT_CENTER.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.MATRIX);
    }

    protected void setState(State state) {
        this.state = state;
    }

    /**
     * Drops any zoom and drag and fits the current image to the view again.
     */
    public void resetZoom() {
        zoom = 1f;
        setState(State.NONE);
        fitImageToView();
    }

    /**
     * A new image of another size is fitted afresh; one of the same size keeps the current zoom.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The comparison is with the last fitted drawable; a null drawable always goes on to
        // fitImageToView, which then clears the remembered size.
        if (drawable == null || drawable.getIntrinsicWidth() != lastDrawableWidth
                || drawable.getIntrinsicHeight() != lastDrawableHeight) {
            zoom = 1f;
            fitImageToView();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any resize drops the zoom and fits again.
        zoom = 1f;
        fitImageToView();
    }

    protected void fitImageToView() {
        Drawable drawable = getDrawable();
        if (imageMatrix == null) {
            // Called from ImageView's constructor, before the fields exist.
            return;
        }
        // A drawable without an intrinsic size, such as a color, leaves the matrix untouched.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            lastDrawableWidth = -1;
            lastDrawableHeight = -1;
            return;
        }
        // Recorded before the view-size check, so an image set before layout is fitted by the
        // later onSizeChanged.
        lastDrawableWidth = drawable.getIntrinsicWidth();
        lastDrawableHeight = drawable.getIntrinsicHeight();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // E.g. a 1080x1920 view and a 4000x3000 image give scale 0.27, a 1080x810 image and a top
        // offset of 555.
        float scale = Math.min((float) viewWidth / lastDrawableWidth, (float) viewHeight / lastDrawableHeight);
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((viewWidth - lastDrawableWidth * scale) / 2f, (viewHeight - lastDrawableHeight * scale) / 2f);
        setImageMatrix(imageMatrix);
    }

    /**
     * Width of the image as drawn now, in view pixels.
     */
    public float getImageWidth() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return 0;
        }
        imageMatrix.getValues(matrixValues);
        // MSCALE_X is the full scale only because the matrix never holds rotation or skew.
        return drawable.getIntrinsicWidth() * matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Height of the image as drawn now, in view pixels.
     */
    public float getImageHeight() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return 0;
        }
        imageMatrix.getValues(matrixValues);
        return drawable.getIntrinsicHeight() * matrixValues[Matrix.MSCALE_Y];
    }

    /**
     * Maps a point of the view onto the image's own pixels. With clip the result is kept inside
     * the image.
     */
    public PointF viewToBitmapPoint(float x, float y, boolean clip) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return new PointF(0, 0);
        }
        imageMatrix.getValues(matrixValues);
        // Inverse of scale then translate; with the fit above, the view point 540,960 maps to
        // 2000,1500.
        float bitmapX = (x - matrixValues[Matrix.MTRANS_X]) / matrixValues[Matrix.MSCALE_X];
        float bitmapY = (y - matrixValues[Matrix.MTRANS_Y]) / matrixValues[Matrix.MSCALE_Y];
        if (clip) {
            // Clipped to 0 through the intrinsic size, both ends included.
            bitmapX = Math.min(Math.max(bitmapX, 0), drawable.getIntrinsicWidth());
            bitmapY = Math.min(Math.max(bitmapY, 0), drawable.getIntrinsicHeight());
        }
        return new PointF(bitmapX, bitmapY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event before the drag logic, so a pinch can set ZOOM before the
        // move below runs.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                setState(State.DRAG);
                break;
            case MotionEvent.ACTION_MOVE:
                // Outside DRAG the move only updates lastTouch, so a drag that resumes does not
                // jump.
                if (state == State.DRAG) {
                    imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    clampTranslation();
                    setImageMatrix(imageMatrix);
                }
                // getX without an index reads the first pointer.
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on with the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastTouch.set(event.getX(index), event.getY(index));
                setState(State.DRAG);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setState(State.NONE);
                break;
        }
        return true;
    }

    /**
     * Centres an axis smaller than the view and keeps a larger one covering the view.
     */
    protected void clampTranslation() {
        imageMatrix.getValues(matrixValues);
        float imageWidth = getImageWidth();
        float imageHeight = getImageHeight();
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        // E.g. view width 1080 and image 2160: transX 100 gives dx -100, so the left edges meet;
        // transX -1500 gives dx 420, so the right edges meet.
        float dx = imageWidth <= getWidth() ? (getWidth() - imageWidth) / 2f - transX
                : Math.min(0, Math.max(getWidth() - imageWidth, transX)) - transX;
        // A shorter axis is centred; e.g. an 810-high image in a 1920-high view ends with its top
        // at 555.
        float dy = imageHeight <= getHeight() ? (getHeight() - imageHeight) / 2f - transY
                : Math.min(0, Math.max(getHeight() - imageHeight, transY)) - transY;
        imageMatrix.postTranslate(dx, dy);
    }
}
