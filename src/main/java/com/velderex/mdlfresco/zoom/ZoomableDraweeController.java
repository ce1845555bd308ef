package com.velderex.mdlfresco.zoom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.common.d.j;
import com.facebook.imagepipeline.b.p;
import com.velderex.mdlfresco.drawable.BubbleDrawable;

import java.util.concurrent.Executor;

/**
 * Extension of the pipeline drawee controller
 * Wraps static images into a BubbleDrawable when zoom is enabled
 */
public class ZoomableDraweeController extends com.facebook.drawee.a.a.a_2 {
    /**
     * Both default to off and zero. ZoomableDraweeControllerBuilder overwrites them on every
     * build, including for reused controllers.
     */
    protected boolean zoomEnabled = false;
    protected int rotationAngle = 0;
    private final Resources resources;
    Context context;

    // routes the untyped drawable creation to the typed overload below
    @Override
    protected Drawable d(Object image) {
        // Any other image type throws ClassCastException here.
        return a((com.facebook.common.h.a_2) image);
    }

    public ZoomableDraweeController(
            Context context,
            Resources resources,
            com.facebook.drawee.b.a_2 deferredReleaser,
            com.facebook.imagepipeline.animated.factory.a_2 animatedDrawableFactory,
            Executor uiThreadExecutor,
            p<com.facebook.b.a.d, com.facebook.imagepipeline.g.c> memoryCache,
            j<com.facebook.c.c<com.facebook.common.h.a_2<com.facebook.imagepipeline.g.c>>> dataSourceSupplier,
            String id,
            com.facebook.b.a.d cacheKey,
            Object callerContext) {
        super(resources,
                deferredReleaser,
                animatedDrawableFactory,
                uiThreadExecutor,
                memoryCache,
                dataSourceSupplier,
                id,
                cacheKey,
                callerContext);
        this.resources = resources;
        this.context = context;
    }

    /**
     * Control angle rotation of bubble
     */
    public void setRotationAngle(int rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    /**
     * Allow zoom or not
     */
    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    /**
     * Handle wrapping into a BubbleDrawable with rotation support
     */
    @Override
    protected Drawable a(com.facebook.common.h.a_2<com.facebook.imagepipeline.g.c> closableImage) {
        com.facebook.common.d.h.b(com.facebook.common.h.a_2.a(closableImage));
        com.facebook.imagepipeline.g.c image = closableImage.a();

        Drawable drawable;
        // Only com.facebook.imagepipeline.g.d images become bubbles, and only when zoom is
        // enabled. Everything else goes through the parent unchanged.
        if ((image instanceof com.facebook.imagepipeline.g.d) && zoomEnabled) {
            com.facebook.imagepipeline.g.d finalImage = (com.facebook.imagepipeline.g.d) image;
            BubbleDrawable bubble = new BubbleDrawable(resources, finalImage.d());
            // The angle is read when the drawable is made, so a later setRotationAngle call does
            // not alter an existing bubble.
            bubble.setDirection(rotationAngle);
            drawable = bubble;
        } else {
            drawable = super.a(closableImage);
        }
        return drawable;
    }
}
