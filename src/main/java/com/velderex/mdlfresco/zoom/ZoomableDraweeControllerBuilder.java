package com.velderex.mdlfresco.zoom;

import android.content.Context;
import android.net.Uri;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.cache.CacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Set;

/**
 * Something must create our controllers and this class will do that
 * Will be constructed from given resources
 * Will always create the ZoomableDraweeController
 */
public class ZoomableDraweeControllerBuilder extends AbstractDraweeControllerBuilder<ZoomableDraweeControllerBuilder, ImageRequest, CloseableReference<CloseableImage>, ImageInfo> {

    private final ImagePipeline imagePipeline;
    private final ControllerFactory controllerFactory;
    private boolean zoomEnabled = false;
    private int rotationAngle = 0;
    private Context context;

    /**
     * These overrides only route the parent's hooks to the named methods below.
     */
    @Override
    protected DataSource<CloseableReference<CloseableImage>> getDataSourceForRequest(ImageRequest imageRequest, Object callerContext, CacheLevel cacheLevel) {
        return getDataSourceForRequest(imageRequest, callerContext, cacheLevel == CacheLevel.BITMAP_MEMORY_CACHE);
    }

    @Override
    protected ZoomableDraweeControllerBuilder getThis() {
        return self();
    }

    public ZoomableDraweeControllerBuilder(Context context, ControllerFactory controllerFactory, ImagePipeline imagePipeline, Set<ControllerListener> boundControllerListeners) {
        super(context, boundControllerListeners);
        this.context = context;
        this.imagePipeline = imagePipeline;
        this.controllerFactory = controllerFactory;
    }

    /**
     * The value is stored here and copied to the controller at build time, so it must be set
     * before building.
     */
    public ZoomableDraweeControllerBuilder setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        return self();
    }

    /**
     * Set rotation angle for the bubble if used
     */
    public ZoomableDraweeControllerBuilder setRotationAngle(int rotationAngle) {
        this.rotationAngle = rotationAngle;
        return self();
    }

    /**
     * Gets the data source for the request from the imagePipeline
     */
    protected DataSource<CloseableReference<CloseableImage>> getDataSourceForRequest(
            ImageRequest imageRequest, Object callerContext, boolean lowResImageRequest) {
        return lowResImageRequest ? imagePipeline.fetchImageFromBitmapCache(imageRequest, callerContext) : imagePipeline.fetchDecodedImage(imageRequest, callerContext);
    }

    /**
     * Translate this URL into a request
     */
    @Override
    public ZoomableDraweeControllerBuilder setUri(Uri url) {
        // The cast holds because the parent's chaining returns this builder; getThis and self both
        // return this.
        return (ZoomableDraweeControllerBuilder) super.setImageRequest(ImageRequest.fromUri(url));
    }

    @Override
    public ZoomableDraweeControllerBuilder setUri(String url) {
        return (ZoomableDraweeControllerBuilder) super.setImageRequest(ImageRequest.fromUri(url));
    }

    /**
     * Fetches an existing controller or creates a new one if no controller exists
     */
    @Override
    protected ZoomableDraweeController obtainController() {
        ZoomableDraweeController controller;
        DraweeController oldController = getOldController();
        // A controller from an earlier build is reinitialised in place with the new supplier, id,
        // cache key and caller context. Any other type is replaced by a new one from the factory.
        if (oldController instanceof ZoomableDraweeController) {
            controller = (ZoomableDraweeController) oldController;
            controller.initialize(
                    obtainDataSourceSupplier(),
                    generateUniqueControllerId(),
                    getCacheKey(),
                    getCallerContext());
        } else {
            controller = controllerFactory.createController(
                    context,
                    obtainDataSourceSupplier(),
                    generateUniqueControllerId(),
                    getCacheKey(),
                    getCallerContext());
        }
        // Applied on both paths, so a reused controller never keeps zoom or rotation from a
        // previous build.
        controller.setZoomEnabled(zoomEnabled);
        controller.setRotationAngle(rotationAngle);
        return controller;
    }

    protected ZoomableDraweeControllerBuilder self() {
        return this;
    }

    /**
     * Get the cache key used in caching this requested image
     */
    private CacheKey getCacheKey() {
        // Returns null when either the pipeline's key factory or the request is missing. The
        // controller is then built with a null key.
        ImageRequest imageRequest = (ImageRequest) getImageRequest();
        CacheKeyFactory cacheKeyFactory = imagePipeline.getCacheKeyFactory();
        CacheKey cacheKey = null;
        if (cacheKeyFactory != null && imageRequest != null) {
            // A postprocessor selects the postprocessed key rather than the plain bitmap key.
            if (imageRequest.getPostprocessor() != null) {
                cacheKey = cacheKeyFactory.getPostprocessedBitmapCacheKey(imageRequest, getCallerContext());
            } else {
                cacheKey = cacheKeyFactory.getBitmapCacheKey(imageRequest, getCallerContext());
            }
        }
        return cacheKey;
    }
}
