/*
 * Extends Fresco's PipelineDraweeController so decoded static bitmaps can be drawn as a
 * BubbleDrawable. ZoomableDraweeControllerBuilder sets the zoom flag and rotation angle after it
 * creates or reinitializes a controller, and createDrawable reads both when an image arrives, so
 * the values in effect at that moment decide the drawable. Other image types, or any image while
 * zoom is off, get the parent's drawable.
 */
package com.velderex.mdlfresco.zoom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.components.DeferredReleaser;
import com.facebook.imagepipeline.animated.factory.AnimatedDrawableFactory;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.velderex.mdlfresco.drawable.BubbleDrawable;

import java.util.concurrent.Executor;

/**
 * Extension of the pipeline drawee controller
 * Wraps static images into a BubbleDrawable when zoom is enabled
 */
public class ZoomableDraweeController extends PipelineDraweeController {
    protected boolean zoomEnabled = false;
    /**
     * Stays 0 until setRotationAngle is called.
     */
    protected int rotationAngle = 0;
    /**
     * Kept here because the bubble branch of createDrawable needs Resources to build its drawable.
     */
    private final Resources resources;
    Context context;

    public ZoomableDraweeController(
            Context context,
            Resources resources,
            DeferredReleaser deferredReleaser,
            AnimatedDrawableFactory animatedDrawableFactory,
            Executor uiThreadExecutor,
            MemoryCache<CacheKey, CloseableImage> memoryCache,
            Supplier<DataSource<CloseableReference<CloseableImage>>> dataSourceSupplier,
            String id,
            CacheKey cacheKey,
            Object callerContext) {
        // The parent receives every pipeline collaborator except the context.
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
        // Takes effect only for drawables created after this call.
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
    protected Drawable createDrawable(CloseableReference<CloseableImage> closableImage) {
        // Throws IllegalStateException for an invalid reference, before get is called on it.
        Preconditions.checkState(CloseableReference.isValid(closableImage));
        CloseableImage image = closableImage.get();

        Drawable drawable;
        // Only CloseableStaticBitmap images become bubbles, and only when zoom is
        // enabled. Everything else goes through the parent unchanged.
        if ((image instanceof CloseableStaticBitmap) && zoomEnabled) {
            CloseableStaticBitmap finalImage = (CloseableStaticBitmap) image;
            BubbleDrawable bubble = new BubbleDrawable(resources, finalImage.getUnderlyingBitmap());
            // The angle is passed through unchecked, so any int value reaches the bubble.
            bubble.setDirection(rotationAngle);
            drawable = bubble;
        } else {
            // Covers animated and other non-static images, and static bitmaps while zoom is
            // disabled.
            drawable = super.createDrawable(closableImage);
        }
        return drawable;
    }
}
