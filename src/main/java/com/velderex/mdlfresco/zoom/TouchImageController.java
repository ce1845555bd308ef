package com.velderex.mdlfresco.zoom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.OverScroller;
import android.widget.Scroller;

/**
 * Handles zooming and panning based on user's touch interaction.
 */
public class TouchImageController implements TouchController {

    final String tag = "TouchController";

    // These matrices will be used to move and zoom image
    Matrix imageMatrix;

    // image and view rect
    // the image rect is the bounds around the image
    // the view rect is the rect around the view the image is in
    protected final RectF viewRect = new RectF();
    /**
     * setViewRect recomputes the fit but setImageRect does not. Set the image rect first, or the
     * bounds use the old image size.
     */
    protected final RectF imageRect = new RectF();

    // scale of the image
    float scale;

    // min and max scale allowed
    float minScale;
    /**
     * With minScale 1 and maxScale 3 these become 0.75 and 3.75. A pinch may overshoot to them,
     * and onScaleEnd then animates back into 1..3.
     */
    float minScaleLimit;
    final float minZoomFactor = 0.75f;
    float maxScale;
    float maxScaleLimit;
    final float maxZoomFactor = 1.25f;

    // detectors for special touches
    protected GestureDetector gestureDetector;
    protected ScaleGestureDetector scaleDetector;

    // states for motion
    enum ScrollState { NONE, DRAG, ZOOM, FLING, ANIMATE_ZOOM }
    ScrollState state;

    /**
     * true if enabled
     */
    boolean enabled = false;

    /**
     * last touch point
     */
    PointF lastTouch = new PointF();

    /**
     * used for manipulating the Matrix
     */
    float[] matrixValues = new float[9];

    /**
     * Controller context
     */
    Context context;

    /**
     * Technically will allow implementations to plug in their own touch listeners
     */
    TouchListener listener;

    /**
     * Translation variables
     */
    float centerTranslateX = 0.f;
    /**
     * minTranslateX/Y hold the largest allowed translation and maxTranslateX/Y the smallest.
     * getTranslationCorrection and FlingRunnable use them in that order.
     */
    float centerTranslateY = 0.f;
    float minTranslateX = 0.f;
    float maxTranslateX = 0.f;
    float minTranslateY = 0.f;
    float maxTranslateY = 0.f;

    /**
     * Constructor requires view context from caller
     */
    public TouchImageController(Context context) {
        init(context);
    }

    /**
     * Set values and create the controller
     */
    private void init(Context context) {
        this.context = context;

        // initialize listeners
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());

        // initialize transformation system
        imageMatrix = new Matrix();

        // initialize scales
        minScale = 1.f;
        maxScale = 3.f;
        minScaleLimit = minZoomFactor * minScale;
        maxScaleLimit = maxZoomFactor * maxScale;

        setState(ScrollState.NONE);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    @Override
    public Matrix getMatrix() {
        return imageMatrix;
    }

    @Override
    public void setImageRect(RectF imageRect) {
        this.imageRect.set(imageRect);
    }

    @Override
    public void setViewRect(RectF viewRect) {
        this.viewRect.set(viewRect);
        // Any new view size discards the current zoom and pan.
        resetToFit();
    }

    /**
     * Flag saying if the image can be scrolled horizontally in the given direction
     * When the scaled image is narrower than the view this will return false.
     *
     * @param direction negative or positive scroll direction
     * @return false if the scaled image is narrower than the view
     * or its translation has reached the bound in that direction
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        imageMatrix.getValues(matrixValues);
        float translateX = matrixValues[Matrix.MTRANS_X];

        // never scrollable in this image
        boolean forcedToCenter = getScaledImageWidth() < viewRect.width();

        // Negative directions stop once translateX reaches minTranslateX, the upper bound, and
        // positive ones once it reaches maxTranslateX. Example: with bounds -1000..0, translateX 0
        // allows only positive directions, -1000 only negative ones, and -500 both.
        return !forcedToCenter && (!(translateX >= minTranslateX) || direction >= 0) && (!(translateX <= maxTranslateX) || direction <= 0);
    }

    /**
     * Same as canScrollHorizontally, on the vertical axis.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        imageMatrix.getValues(matrixValues);
        float translateY = matrixValues[Matrix.MTRANS_Y];
        boolean forcedToCenter = getScaledImageHeight() < viewRect.height();
        return !forcedToCenter && (!(translateY >= minTranslateY) || direction >= 0) && (!(translateY <= maxTranslateY) || direction <= 0);
    }

    /**
     * Get the image's scaled width
     */
    protected float getScaledImageWidth() {
        return imageRect.width() * scale;
    }

    /**
     * Get the image's scaled height
     */
    protected float getScaledImageHeight() {
        return imageRect.height() * scale;
    }

    /**
     * Calculate translation bounds
     */
    protected void computeTranslationBounds() {
        // The formulas place the unscaled image's left edge at (view - image) / 2 and scale about
        // the origin. Example: view 1000, image 800 and scale 2 give minTranslateX -200,
        // maxTranslateX -800 and centerTranslateX -500.
        float imageHalfDiffX = (viewRect.width() - imageRect.width()) / 2.f;
        float imageViewWidthHalf = (viewRect.width() - (imageRect.width() * scale)) / 2.f;
        float translateLimitX = viewRect.width() - (imageRect.width() * scale) - (scale * imageHalfDiffX);

        float imageHalfDiffY = (viewRect.height() - imageRect.height()) / 2.f;
        float imageViewHeightHalf = (viewRect.height() - (imageRect.height() * scale)) / 2.f;
        float translateLimitY = viewRect.height() - (imageRect.height() * scale) - (scale * imageHalfDiffY);

        // set centered translation
        centerTranslateX = -(imageViewWidthHalf - translateLimitX);
        centerTranslateY = -(imageViewHeightHalf - translateLimitY);

        // set bounds
        minTranslateX = -(imageHalfDiffX * scale);
        minTranslateY = -(imageHalfDiffY * scale);
        maxTranslateX = translateLimitX;
        maxTranslateY = translateLimitY;

    }

    /**
     * Reset the zoom and pan levels to fit
     */
    protected void resetToFit() {
        imageMatrix.reset();

        // Scale must be reset before the bounds are computed, because the bounds depend on it.
        scale = 1.f;

        // set the translation bounds
        computeTranslationBounds();

        // apply
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(centerTranslateX, centerTranslateY);
        // Snaps each axis where the image is smaller than the view to its centered translation.
        centerImage();

        // report
        if (listener != null) { // may not be set yet
            listener.onMatrixChanged(imageMatrix);
        }
    }

    /**
     * Implement of TouchController
     * @return true if event handled
     */
    @Override
    public boolean onTouch(MotionEvent touchEvent) {
        // check if enabled
        if (!enabled) {
            return false;
        }
        // pass to all detectors
        scaleDetector.onTouchEvent(touchEvent);
        // Both detectors see every event before the state check, so pinches, taps and flings are
        // tracked in any state.
        gestureDetector.onTouchEvent(touchEvent);

        // create a point with current coordinates
        PointF touchPoint = new PointF(touchEvent.getX(), touchEvent.getY());

        // Raw panning is ignored while zooming or animating a zoom. Only these states react to
        // down, move and up.
        if (state == ScrollState.NONE || state == ScrollState.DRAG || state == ScrollState.FLING) {
            switch (touchEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouch.set(touchPoint);
                    // cancel an existing fling
                    if (flingRunnable != null) {
                        // cancel() sets NONE, so DRAG must be set after it.
                        flingRunnable.cancel();
                    }
                    setState(ScrollState.DRAG);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // lastTouch is updated even outside DRAG, so the next drag step measures from
                    // the latest point.
                    if (state == ScrollState.DRAG) {
                        // save the deltas and set the new translation
                        float deltaX = touchPoint.x - lastTouch.x;
                        float deltaY = touchPoint.y - lastTouch.y;
                        imageMatrix.postTranslate(deltaX, deltaY);

                        clampTranslation();
                    }

                    // update last point
                    lastTouch.set(touchPoint);

                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                // getAction() carries the pointer index, so this only matches when the first
                // pointer lifts. Other pointer-up events leave the state unchanged.
                case MotionEvent.ACTION_POINTER_UP: {
                    setState(ScrollState.NONE);
                    break;
                }
            }
        }

        // update the view image if we have a listener interested
        if (listener != null) {
            listener.onMatrixChanged(imageMatrix);
        }

        // Returns true whenever enabled, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Scale the image given a detected event
     *
     * @param zoomFactor factor to multiply the current scale by
     * @param focusX x coordinate of the zoom focus
     * @param focusY y coordinate of the zoom focus
     * @param clamp true to use the wider scale limits
     */
    protected void zoomBy(double zoomFactor, float focusX, float focusY, boolean clamp) {
        // clamp selects the wider 0.75..3.75 range used during pinches. Example: scale 2.8 times
        // 1.5 would be 4.2, which is capped at 3.75, making the applied factor 3.75 / 2.8, about
        // 1.34.
        float minScale = clamp ? this.minScaleLimit : this.minScale;
        float maxScale = clamp ? this.maxScaleLimit : this.maxScale;
        float origScale = scale;

        // The matrix is scaled by the corrected factor so it stays in step with scale. The bounds
        // are then recomputed because they depend on scale.
        scale *= zoomFactor;
        if (scale > maxScale) {
            scale = maxScale;
            zoomFactor = maxScale / origScale;
        } else if (scale < minScale) {
            scale = minScale;
            zoomFactor = minScale / origScale;
        }

        // transform the image based on zoom factor and focus points
        imageMatrix.postScale((float) zoomFactor, (float) zoomFactor, focusX, focusY);

        // update translation bounds
        computeTranslationBounds();
    }

    /**
     * Change positioning of the image
     */
    protected void clampTranslation() {
        // retrieve values from current matrix
        imageMatrix.getValues(matrixValues);
        float currentTranslateX = matrixValues[Matrix.MTRANS_X];
        float currentTranslateY = matrixValues[Matrix.MTRANS_Y];

        // find correction to add to the translation
        float correctionX = getTranslationCorrection(currentTranslateX, viewRect.width(), getScaledImageWidth(), true);
        float correctionY = getTranslationCorrection(currentTranslateY, viewRect.height(), getScaledImageHeight(), false);

        // translate if needed
        if (correctionX != 0 || correctionY != 0) {
            imageMatrix.postTranslate(correctionX, correctionY);
        }
    }

    /**
     * Translate the image in the center
     */
    private void centerImage() {
        // Overrides translation only on axes where the scaled image is smaller than the view.
        // Other axes keep their pan.
        imageMatrix.getValues(matrixValues);

        if (getScaledImageWidth() < viewRect.width()) {
            matrixValues[Matrix.MTRANS_X] = centerTranslateX;
        }

        if (getScaledImageHeight() < viewRect.height()) {
            matrixValues[Matrix.MTRANS_Y] = centerTranslateY;
        }
        imageMatrix.setValues(matrixValues);
    }


    /**
     * @param translate    The current translation value
     * @param viewSize     The size of the view on this dimension
     * @param zoomImageSize The size of the image on this dimension
     * @param horizontal   Indicates horizontal or vertical dimension
     * @return The amount required to bring the translation within its bounds
     * (the bounds are the centered translation when the image is not larger than the view)
     */
    protected float getTranslationCorrection(float translate, float viewSize, float zoomImageSize, boolean horizontal) {
        // When the image fits on this axis, both bounds equal the centered translation, so it
        // snaps to center. The result is a signed correction: translate 50 with bounds -1000..0
        // gives -50, and translate -1200 gives 200.
        float upperBounds = 0, lowerBounds = 0;

        if (zoomImageSize <= viewSize) {
            if (horizontal) {
                upperBounds = lowerBounds = centerTranslateX;
            } else {
                upperBounds = lowerBounds = centerTranslateY;
            }
        } else {
            if (horizontal) {
                upperBounds = minTranslateX;
                lowerBounds = maxTranslateX;
            } else {
                upperBounds = minTranslateY;
                lowerBounds = maxTranslateY;
            }
        }

        if (translate < lowerBounds) {
            return -translate + lowerBounds;
        } else if (translate > upperBounds) {
            return -translate + upperBounds;
        }

        return 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void postOnAnimation(Runnable runnable) {
        // With no listener the runnable is dropped, so flings and animated zooms do nothing.
        if (listener != null) {
            listener.postOnAnimation(runnable);
        }
    }

    /**
     * Transform a point in the UX space to the equivalent point in screen image space
     */
    private PointF mapToImage(float x, float y, boolean clamp) {
        // Inverse of mapToView, and clamp limits the result to the image bounds. A zero-width or
        // zero-height imageRect divides by zero and yields NaN or infinity.
        imageMatrix.getValues(matrixValues);
        float imageW = imageRect.width();
        float imageH = imageRect.height();
        float imgX = matrixValues[Matrix.MTRANS_X];

        x -= imgX;
        x *= imageW;
        x /= getScaledImageWidth();

        float imgY = matrixValues[Matrix.MTRANS_Y];

        y -= imgY;
        y *= imageH;
        y /= getScaledImageHeight();

        if (clamp) {
            x = Math.min(Math.max(x, 0), imageW);
            y = Math.min(Math.max(y, 0), imageH);
        }

        return new PointF(x, y);
    }

    /**
     * Transform a point in the screen space to the equivalent point in the view space
     */
    private PointF mapToView(float x, float y) {
        // Example: image width 500, scale 2 and translation -300 map x 250 to 200. mapToImage maps
        // 200 back to 250.
        imageMatrix.getValues(matrixValues);

        float imageW = imageRect.width();
        float imageH = imageRect.height();

        x /= imageW;
        x *= getScaledImageWidth();
        x += matrixValues[Matrix.MTRANS_X];

        y /= imageH;
        y *= getScaledImageHeight();
        y += matrixValues[Matrix.MTRANS_Y];

        return new PointF(x, y);
    }

    /**
     * Set the current touch state
     */
    protected void setState(ScrollState state) {
        this.state = state;
    }

    /**
     * Scroller classes for fling support
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private class FlingScroller {
        boolean useScroller;
        Scroller scroller;
        OverScroller overScroller;

        public FlingScroller(Context context) {
            // OverScroller is used from Gingerbread on. Both scrollers take the same fling
            // arguments.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                useScroller = true;
                scroller = new Scroller(context);
            } else {
                useScroller = false;
                overScroller = new OverScroller(context);
            }
        }

        public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
            if (useScroller) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
            } else {
                overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
            }
        }

        public void forceFinished(boolean finished) {
            if (useScroller) {
                scroller.forceFinished(finished);
            } else {
                overScroller.forceFinished(finished);
            }
        }

        public boolean isFinished() {
            return useScroller ? scroller.isFinished() : overScroller.isFinished();
        }

        public boolean computeScrollOffset() {
            return useScroller ? scroller.computeScrollOffset() : overScroller.computeScrollOffset();
        }

        public int getCurrX() {
            return useScroller ? scroller.getCurrX() : overScroller.getCurrX();
        }

        public int getCurrY() {
            return useScroller ? scroller.getCurrY() : overScroller.getCurrY();
        }
    }

    /**
     * Fling Runnable
     * Slides the image until velocity goes to 0
     */
    private class FlingRunnable implements Runnable {
        FlingScroller scroller;
        int lastX, lastY;

        FlingRunnable(int velocityX, int velocityY) {
            setState(ScrollState.FLING);
            scroller = new FlingScroller(context);
            imageMatrix.getValues(matrixValues);


            int startX = (int) matrixValues[Matrix.MTRANS_X];
            int startY = (int) matrixValues[Matrix.MTRANS_Y];

            int minX;
            int maxX;
            int minY;
            int maxY;

            // When scaled wider than the view, the fling moves between the lower and upper
            // bounds; otherwise the axis stays at its start. The bounds are truncated to int.
            if (getScaledImageWidth() > viewRect.width()) {
                minX = (int) maxTranslateX;
                maxX = (int) minTranslateX;
            } else {
                minX = maxX = startX;
            }

            if (getScaledImageHeight() > viewRect.height()) {
                minY = (int) maxTranslateY;
                maxY = (int) minTranslateY;
            } else {
                minY = maxY = startY;
            }

            scroller.fling(
                    startX,
                    startY,
                    velocityX,
                    velocityY,
                    minX, maxX,
                    minY, maxY);

            // The matrix moves by deltas from the last scroller position, so corrections from
            // clampTranslation are kept rather than overwritten.
            lastX = startX;
            lastY = startY;
        }

        public void cancel() {
            if (scroller != null) {
                // Acts only while the scroller exists. After a finished fling it leaves the state
                // untouched.
                setState(ScrollState.NONE);
                scroller.forceFinished(true);
            }
        }

        @Override
        public void run() {
            // A finished scroller is dropped, so a later cancel() does nothing.
            if (scroller.isFinished()) {
                scroller = null;
                return;
            }

            if (scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                int transX = newX - lastX;
                int transY = newY - lastY;

                lastX = newX;
                lastY = newY;

                imageMatrix.postTranslate(transX, transY);
                clampTranslation();

                if (listener != null) {
                    listener.onMatrixChanged(imageMatrix);
                }
                // Reposts itself each frame until the scroller reports no further offset.
                postOnAnimation(this);
            }
        }
    }

    /**
     * Animated Zoom Runnable
     * Zoom the image in increments
     */
    private class ZoomAnimator implements Runnable {
        private long startTime;
        private float startScale;
        private float targetScale;
        private float focusX, focusY;
        private boolean limitToBounds;
        private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        private PointF focusImagePoint;
        private PointF viewCenter;

        ZoomAnimator(float targetScale, float focusX, float focusY, boolean limitToBounds) {
            setState(ScrollState.ANIMATE_ZOOM);
            // The animation runs 500 ms from this time, eased by the interpolator.
            startTime = System.currentTimeMillis();
            startScale = scale;
            this.targetScale = targetScale;
            this.limitToBounds = limitToBounds;

            // The focus is stored in image coordinates. focusImagePoint is where it sits in the
            // view now, and applyTranslation moves it toward the view center.
            PointF focusPoint = mapToImage(focusX, focusY, false);
            this.focusX = focusPoint.x;
            this.focusY = focusPoint.y;
            this.focusImagePoint = mapToView(this.focusX, this.focusY);
            this.viewCenter = new PointF(viewRect.width() / 2, viewRect.height() / 2);
        }

        @Override
        public void run() {
            float t = getAnimationProgress();
            double newScale = getInterpolatedScale(t);
            // Order matters: scale, move toward the center, then clamp and center, so each frame
            // ends inside the bounds.
            zoomBy(newScale, focusX, focusY, limitToBounds);
            applyTranslation(t);
            clampTranslation();
            centerImage();

            if (listener != null) {
                listener.onMatrixChanged(imageMatrix);
            }

            // Reposts until the interpolated progress reaches 1, then returns to NONE.
            if (t < 1.f) {
                postOnAnimation(this);
            } else {
                setState(ScrollState.NONE);
            }
        }

        private double getInterpolatedScale(float t) {
            float deltaScale = (targetScale - startScale) * t;
            // zoomBy multiplies, so this is the ratio to the desired absolute scale. Example:
            // start 1, target 3 and t 0.5 want 2, so at a current scale of 1.6 the factor is 1.25.
            return (double) (startScale + deltaScale) / scale;
        }

        private float getAnimationProgress() {
            long chkTime = System.currentTimeMillis();
            float elapsed = (chkTime - startTime) / 500.f;
            return interpolator.getInterpolation(Math.min(1, elapsed));
        }

        private void applyTranslation(float t) {
            // Moves the focus linearly from its starting view position to the view center. At t 1
            // it lands on the center before clamping.
            float deltaX = focusImagePoint.x + ((viewCenter.x - focusImagePoint.x) * t);
            float deltaY = focusImagePoint.y + ((viewCenter.y - focusImagePoint.y) * t);
            PointF transPoint = mapToView(focusX, focusY);
            float cdx = deltaX - transPoint.x;
            float cdy = deltaY - transPoint.y;
            imageMatrix.postTranslate(cdx, cdy);
        }
    }

    /**
     * Basic scale change listener
     */
    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Scale is started
         * Set state variable
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            setState(ScrollState.ZOOM);
            return true;
        }

        /**
         * Onscale handler
         * Will modify the matrix if allowed
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Uses the wider limits so a pinch can overshoot, and onScaleEnd brings it back.
            zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);
            clampTranslation();
            centerImage();
            return true;
        }

        /**
         * Animates back to the scale limits if the scale went past them
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // NONE is set first, and a ZoomAnimator created below switches it to ANIMATE_ZOOM.
            setState(ScrollState.NONE);
            boolean animateToZoomBoundary = false;
            float targetZoom = scale;

            if (scale > maxScale) {
                targetZoom = maxScale;
                animateToZoomBoundary = true;
            } else if (scale < minScale) {
                targetZoom = minScale;
                animateToZoomBoundary = true;
            }

            if (animateToZoomBoundary) {
                // The snap-back zooms about the view center.
                ZoomAnimator animator = new ZoomAnimator(targetZoom, viewRect.width() / 2, viewRect.height() / 2, true);
                postOnAnimation(animator);
            }
        }
    }

    /**
     * Basic gesture change listener
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Handle single tap confirmed event
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // The tap is left unconsumed when no listener is set.
            return listener != null ? listener.onSingleTapConfirmed() : false;
        }

        /**
         * Handle long press on the view
         */
        @Override
        public void onLongPress(MotionEvent motionEvent) {
            if (listener != null) {
                listener.onLongPress();
            } else {
                super.onLongPress(motionEvent);
            }
        }

        /**
         * Motion fling handler, will create a fling runnable that slides the image until motion stops
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (flingRunnable != null) {
                flingRunnable.cancel();
            }

            // The new runnable sets FLING in its constructor, replacing any earlier fling
            // cancelled above.
            flingRunnable = new FlingRunnable((int) velocityX, (int) velocityY);
            postOnAnimation(flingRunnable);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        /**
         * Handle double tap event
         */
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            boolean consumed = false;
            if (state == ScrollState.NONE) {
                // Only a scale exactly equal to minScale zooms in to maxScale. Any other scale,
                // including values in between, zooms out to minScale. The tap is ignored unless
                // the state is NONE.
                float targetZoom = (scale == minScale) ? maxScale : minScale;
                ZoomAnimator animator = new ZoomAnimator(targetZoom, motionEvent.getX(), motionEvent.getY(), false);
                postOnAnimation(animator);
                consumed = true;
            }
            return consumed;
        }
    }

    /**
     * Shared by onTouch, which cancels it on down, and GestureListener, which replaces it on
     * fling.
     */
    private FlingRunnable flingRunnable;
}
