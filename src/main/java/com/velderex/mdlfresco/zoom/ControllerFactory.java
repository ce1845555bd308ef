/*
 * Keeps the five pipeline collaborators that every ZoomableDraweeController needs and combines
 * them with the per-request values passed to createController. ControllerBuilderSupplier builds
 * one instance, and each builder it creates calls createController for each new controller, so all
 * those controllers share the same resources, releaser, animated factory, executor and memory
 * cache.
 */
package com.velderex.mdlfresco.zoom;

import android.content.Context;
import android.content.res.Resources;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.components.DeferredReleaser;
import com.facebook.imagepipeline.animated.factory.AnimatedDrawableFactory;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.image.CloseableImage;

import java.util.concurrent.Executor;

/**
 * Saves references to the resources used to control drawing and caching
 * Controllers need these same members for initialization so make a factory for this
 */
public class ControllerFactory {

    /**
     * Assigned only in the constructor; no method here changes these fields, so every controller
     * gets the same five objects.
     */
    private Resources resources;
    private DeferredReleaser deferredReleaser;
    private AnimatedDrawableFactory animatedFactory;
    private Executor executor;
    private MemoryCache<CacheKey, CloseableImage> memoryCache;

    public ControllerFactory(Resources resources,
                             DeferredReleaser deferredReleaser,
                             AnimatedDrawableFactory animatedFactory,
                             Executor executor,
                             MemoryCache<CacheKey, CloseableImage> memoryCache) {
        this.resources = resources;
        this.deferredReleaser = deferredReleaser;
        this.animatedFactory = animatedFactory;
        this.executor = executor;
        this.memoryCache = memoryCache;
    }

    /**
     * The data source supplier, id, cache key and caller context differ per request, while the
     * context is passed through separately from the stored Resources.
     */
    public ZoomableDraweeController createController(Context context,
                                                     Supplier<DataSource<CloseableReference<CloseableImage>>> dataSourceSupplier,
                                                     String id,
                                                     CacheKey cacheKey,
                                                     Object callerContext) {
        return new ZoomableDraweeController(
                context,
                resources,
                deferredReleaser,
                animatedFactory,
                executor,
                memoryCache,
                dataSourceSupplier,
                id,
                cacheKey,
                callerContext);
    }


}
