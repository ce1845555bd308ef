package com.velderex.mdlfresco;

import android.content.Context;
import android.net.Uri;

import com.facebook.imagepipeline.d.h;
import com.facebook.imagepipeline.d.j;
import com.velderex.mdlfresco.zoom.CacheKeyFactory;
import com.velderex.mdlfresco.zoom.ControllerBuilderSupplier;
import com.velderex.mdlfresco.zoom.MemoryCacheParamsSupplier;
import com.velderex.mdlfresco.zoom.ZoomableDraweeControllerBuilder;

import java.io.File;

/**
 * Holds one process-wide supplier. initialize must run before createController, which otherwise
 * throws NullPointerException on the null supplier.
 */
public class FrescoLoader {

    private static ControllerBuilderSupplier controllerSupplier;

    /**
     * Initialize the Fresco Loader using the given cache directory and transcoder
     * Creates and initializes the imagepipeline
     * Creates the builder supplier
     */
    public static void initialize(Context context, File cacheDir, com.facebook.imagepipeline.j.c transcoder) {

        com.facebook.b.b.c diskCacheConfig = com.facebook.b.b.c.a(context).a(cacheDir).a();

        j.a(
                h.a(context)
                        .a(diskCacheConfig)
                        .a(new CacheKeyFactory())
                        .b(new MemoryCacheParamsSupplier())
                        .a(true)
                        .a(transcoder).b()
        );

        // create the supplier
        createControllerSupplier(context);

    }

    /**
     * Create our supplier
     */
    private static void createControllerSupplier(Context context) {
        // Must follow the pipeline setup in initialize, because the one-argument
        // ControllerBuilderSupplier constructor reads com.facebook.imagepipeline.d.j.a() once,
        // when it is built. Calling initialize again replaces the supplier.
        controllerSupplier = new ControllerBuilderSupplier(context);
    }

    /**
     * Create a builder
     */
    public static ZoomableDraweeControllerBuilder createController() {
        // Every call returns a new builder, and all builders share the supplier's single
        // ControllerFactory.
        return controllerSupplier.createBuilder();
    }

    /**
     * Clear all resources cached in imagepipeline
     */
    public static void clearCache() {
        j.a().h().c();
    }

    /**
     * Remove the specified URI from the image pipeline cache
     */
    public static void removeFromCache(Uri uri) {
        j.a().h().c(uri);
    }
}
