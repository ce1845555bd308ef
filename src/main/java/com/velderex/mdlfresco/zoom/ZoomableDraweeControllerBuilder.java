package com.velderex.mdlfresco.zoom;

import android.content.Context;
import android.net.Uri;

import java.util.Set;

/**
 * Something must create our controllers and this class will do that
 * Will be constructed from given resources
 * Will always create the ZoomableDraweeController
 */
public class ZoomableDraweeControllerBuilder extends com.facebook.drawee.c.b_2 {

    private final com.facebook.imagepipeline.d.g imagePipeline;
    private final ControllerFactory controllerFactory;
    private boolean zoomEnabled = false;
    private int rotationAngle = 0;
    private Context context;

    /**
     * These overrides only route the parent's hooks to the named methods below.
     */
    @Override
    protected com.facebook.c.c a(Object imageRequest, Object callerContext, boolean lowResImageRequest) {
        return getDataSourceForRequest((com.facebook.imagepipeline.k.b_2) imageRequest, callerContext, lowResImageRequest);
    }

    @Override
    public com.facebook.drawee.g.d a(Uri uri) {
        return setUri(uri);
    }

    @Override
    protected com.facebook.drawee.c.a_2 k() {
        return buildController();
    }

    @Override
    protected com.facebook.drawee.c.b_2 l() {
        return self();
    }

    public ZoomableDraweeControllerBuilder(Context context, ControllerFactory controllerFactory, com.facebook.imagepipeline.d.g imagePipeline, Set<com.facebook.drawee.c.d> boundControllerListeners) {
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
    protected com.facebook.c.c<com.facebook.common.h.a_2<com.facebook.imagepipeline.g.c>> getDataSourceForRequest(
            com.facebook.imagepipeline.k.b_2 imageRequest, Object callerContext, boolean lowResImageRequest) {
        return lowResImageRequest ? imagePipeline.a(imageRequest, callerContext) : imagePipeline.b(imageRequest, callerContext);
    }

    /**
     * Translate this URL into a request
     */
    public ZoomableDraweeControllerBuilder setUri(Uri url) {
        // The cast holds because the parent's chaining returns this builder; l and self both
        // return this.
        return (ZoomableDraweeControllerBuilder) super.b(com.facebook.imagepipeline.k.b_2.a(url));
    }

    /**
     * Fetches an existing controller or creates a new one if no controller exists
     */
    protected ZoomableDraweeController buildController() {
        ZoomableDraweeController controller;
        com.facebook.drawee.g.a_2 oldController = e();
        // A controller from an earlier build is reinitialised in place with the new supplier, id,
        // cache key and caller context. Any other type is replaced by a new one from the factory.
        if (oldController instanceof ZoomableDraweeController) {
            controller = (ZoomableDraweeController) oldController;
            controller.a(
                    j(),
                    i(),
                    getCacheKey(),
                    a());
        } else {
            controller = controllerFactory.createController(
                    context,
                    j(),
                    i(),
                    getCacheKey(),
                    a());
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
    private com.facebook.b.a.d getCacheKey() {
        // Returns null when either the pipeline's key factory or the request is missing. The
        // controller is then built with a null key.
        com.facebook.imagepipeline.k.b_2 imageRequest = (com.facebook.imagepipeline.k.b_2) b();
        com.facebook.imagepipeline.b.f cacheKeyFactory = imagePipeline.e();
        com.facebook.b.a.d cacheKey = null;
        if (cacheKeyFactory != null && imageRequest != null) {
            // A non-null imageRequest.n() selects the b key rather than the a key.
            if (imageRequest.n() != null) {
                cacheKey = cacheKeyFactory.b(imageRequest, a());
            } else {
                cacheKey = cacheKeyFactory.a(imageRequest, a());
            }
        }
        return cacheKey;
    }
}
