/*
 * Adds zoom and pan to the drawee view through a TouchController whose matrix is applied to the
 * canvas before the hierarchy draws. Touch events go to that controller first, and its listener
 * redraws on each matrix change and forwards taps and long presses to the view's click handlers. A
 * ControllerListener attached to each Drawee controller that is installed enables gestures once
 * the final image is set and disables them on release, and every controller swap disables them
 * first. The image and view rectangles are passed to the gesture controller on layout and when an
 * image arrives.
 */
package com.velderex.mdlfresco.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.velderex.mdlfresco.FrescoResources;
import com.velderex.mdlfresco.zoom.TouchController;
import com.velderex.mdlfresco.zoom.TouchImageController;

public class MDLTouchDraweeView extends MDLDraweeView {

    private TouchController gestureController;

    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();

    public MDLTouchDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the field initializers, so gestureListener already exists when it is
        // registered.
        initGestureController();
    }

    @Override
    protected void initHierarchy()
    {
        super.initHierarchy();
        // Replaces the base progress image with a loading icon that turns once every 1000 ms and
        // is kept at its own size by CENTER_INSIDE.
        getHierarchy().setProgressBarImage(
                new AutoRotateDrawable(
                        ResourcesCompat.getDrawable(getResources(), FrescoResources.Mipmaps.fresco_loading, getContext().getTheme()),

                        1000), ScalingUtils.ScaleType.CENTER_INSIDE
        );
        getHierarchy().setFailureImage(
                ResourcesCompat.getDrawable(getResources(), FrescoResources.Drawables.fresco_default_rect, getContext().getTheme()),

                ScalingUtils.ScaleType.CENTER_INSIDE
        );

        // FIT_CENTER shows the whole image, so the gesture controller starts from the full
        // picture.
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

    }

    private void initGestureController() {

        gestureController = new TouchImageController(getContext());
        gestureController.setListener(gestureListener);
    }

    TouchController.TouchListener gestureListener = new TouchController.TouchListener() {
        @Override
        public void onMatrixChanged(Matrix matrix) {
            invalidate();
        }

        @Override
        public void postOnAnimation(Runnable runnable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                MDLTouchDraweeView.this.postOnAnimation(runnable);
            } else {
                // 16 ms is about one frame at 60 fps, used in place of postOnAnimation on older
                // releases.
                postDelayed(runnable, 16);
            }
        }

        @Override
        public boolean onSingleTapConfirmed() {
            // call view's click listener
            return performClick();
        }

        @Override
        public boolean onLongPress() {
            // call view's long click listener
            return performLongClick();
        }
    };


    /**
     * The same instance is removed from the old controller and added to the new one in
     * setControllerInternal, so only the current controller reports to this view.
     */
    private final ControllerListener controllerListener = new BaseControllerListener<Object>() {
        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            onImageSet();
        }

        @Override
        public void onRelease(String id) {
            // Release is handled like a failure: gestures stay off until a final image is set
            // again.
            onImageFailed();
        }
    };

    @Override
    public void showPlaceholder () {
        setImageResourceScaled(FrescoResources.Drawables.fresco_default_rect, ScalingUtils.ScaleType.CENTER_INSIDE);
    }


    @Override
    public void setController(DraweeController newController) {
        // clear old controller first (in this order) in order to reset
        // gesture controller
        setControllerInternal(null);
        // Disabled between the two steps, so the next onImageSet finds it disabled and reads the
        // bounds again.
        gestureController.setEnabled(false);
        // install new controller
        setControllerInternal(newController);
    }

    private void setControllerInternal(DraweeController newController) {
        // Must run before super.setController, while getController still returns the old
        // controller.
        removeControllerListener(getController());
        addControllerListener(newController);
        super.setController(newController);
    }

    private void removeControllerListener(DraweeController controller) {
        // Controllers of other types get no listener, so gestures are never enabled for them.
        if (controller instanceof AbstractDraweeController) {
            ((AbstractDraweeController) controller).removeControllerListener(controllerListener);
        }
    }

    private void addControllerListener(DraweeController controller) {
        if (controller instanceof AbstractDraweeController) {
            ((AbstractDraweeController) controller).addControllerListener(controllerListener);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int saveCount = canvas.save();
        // Zoom and pan apply to everything the hierarchy draws, and restoring afterwards keeps
        // them out of later drawing.
        canvas.concat(gestureController.getMatrix());

        super.onDraw(canvas);

        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An event the gesture controller consumes never reaches the base view's handling.
        if (gestureController.onTouch(event))
            return true;
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBounds();
    }

    private void onImageSet() {
        // Only the first final image after a disable updates the bounds; later onFinalImageSet
        // calls change nothing here.
        if (!gestureController.isEnabled()) {
            updateBounds();
            gestureController.setEnabled(true);
        }
    }

    private void onImageFailed() {
        gestureController.setEnabled(false);
    }

    private void updateBounds() {

        // The image rect comes from the hierarchy after FIT_CENTER scaling, and the view rect
        // spans the whole view.
        getHierarchy().getActualImageBounds(imageBounds);
        viewBounds.set(0, 0, getWidth(), getHeight());
        gestureController.setImageRect(imageBounds);
        gestureController.setViewRect(viewBounds);
    }


    @Override
    public boolean canScrollHorizontally(int direction) {
        // Lets scrolling parents ask whether the zoomed image can still move in that direction.
        return gestureController.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return gestureController.canScrollVertically(direction);
    }
}
