package com.velderex.mdlfresco;

import android.content.Context;
import android.net.Uri;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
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
     * Initialize the Fresco Loader using the given cache directory and network fetcher
     * Creates and initializes the imagepipeline
     * Creates the builder supplier
     */
    public static void initialize(Context context, File cacheDir, com.facebook.imagepipeline.producers.NetworkFetcher networkFetcher) {

        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context).setBaseDirectoryPath(cacheDir).build();

        ImagePipelineFactory.initialize(
                ImagePipelineConfig.newBuilder(context)
                        .setMainDiskCacheConfig(diskCacheConfig)
                        .setCacheKeyFactory(new CacheKeyFactory())
                        .setBitmapMemoryCacheParamsSupplier(new MemoryCacheParamsSupplier())
                        .setDownsampleEnabled(true)
                        .setNetworkFetcher(networkFetcher).build()
        );

        // create the supplier
        createControllerSupplier(context);

    }

    /**
     * Create our supplier
     */
    private static void createControllerSupplier(Context context) {
        // Must follow the pipeline setup in initialize, because the one-argument
        // ControllerBuilderSupplier constructor reads ImagePipelineFactory.getInstance() once,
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
        ImagePipelineFactory.getInstance().getImagePipeline().clearCaches();
    }

    /**
     * Remove the specified URI from the image pipeline cache
     */
    public static void removeFromCache(Uri uri) {
        ImagePipelineFactory.getInstance().getImagePipeline().evictFromCache(uri);
    }
}
