package com.velderex.mdlfresco.zoom;

import android.content.Context;
import android.content.res.Resources;

import com.facebook.common.d.j;
import com.facebook.imagepipeline.b.p;

import java.util.concurrent.Executor;

/**
 * Saves references to the resources used to control drawing and caching
 * Controllers need these same members for initialization so make a factory for this
 */
public class ControllerFactory {

    /**
     * The same five dependencies go into every controller. animatedFactory can be null when no
     * animation factory was available.
     */
    private Resources resources;
    private com.facebook.drawee.b.a_2 drawableFactory;
    private com.facebook.imagepipeline.animated.factory.a_2 animatedFactory;
    private Executor executor;
    private p<com.facebook.b.a.d, com.facebook.imagepipeline.g.c> memoryCache;

    public ControllerFactory(Resources resources,
                             com.facebook.drawee.b.a_2 drawableFactory,
                             com.facebook.imagepipeline.animated.factory.a_2 animatedFactory,
                             Executor executor,
                             p<com.facebook.b.a.d, com.facebook.imagepipeline.g.c> memoryCache) {
        this.resources = resources;
        this.drawableFactory = drawableFactory;
        this.animatedFactory = animatedFactory;
        this.executor = executor;
        this.memoryCache = memoryCache;
    }

    /**
     * Builds a new controller on every call with no reuse. The context is passed per call and not
     * stored, unlike the shared fields.
     */
    public ZoomableDraweeController createController(Context context,
                                                     j<com.facebook.c.c<com.facebook.common.h.a_2<com.facebook.imagepipeline.g.c>>> dataSourceSupplier,
                                                     String id,
                                                     com.facebook.b.a.d cacheKey,
                                                     Object callerContext) {
        return new ZoomableDraweeController(
                context,
                resources,
                drawableFactory,
                animatedFactory,
                executor,
                memoryCache,
                dataSourceSupplier,
                id,
                cacheKey,
                callerContext);
    }


}
