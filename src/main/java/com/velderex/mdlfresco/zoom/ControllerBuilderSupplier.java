/*
 * Creates ZoomableDraweeControllerBuilder instances that share one ImagePipeline, one
 * ControllerFactory and one listener set, all captured when the supplier is constructed. The
 * constructors chain down to the three-argument form, which does all the setup. Both get and
 * createBuilder return a new builder on every call.
 */
package com.velderex.mdlfresco.zoom;

import android.content.Context;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.components.DeferredReleaser;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.animated.factory.AnimatedDrawableFactory;
import com.facebook.imagepipeline.animated.factory.AnimatedFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import java.util.Set;

/**
 * This class will make a controller builder on demand
 */
public class ControllerBuilderSupplier implements Supplier<ZoomableDraweeControllerBuilder> {

    private final Context context;
    private final ImagePipeline imagePipeline;
    private final ControllerFactory controllerFactory;
    private final Set<ControllerListener> controllerListeners;

    @Override
    public ZoomableDraweeControllerBuilder get() {
        return createBuilder();
    }

    public ControllerBuilderSupplier(Context context) {
        // Reads ImagePipelineFactory.getInstance() once, so that value must exist before this
        // supplier is constructed.
        this(context, ImagePipelineFactory.getInstance());
    }

    /**
     * Passes null listeners, so builders from this path receive null as their bound listener set.
     */
    public ControllerBuilderSupplier(Context context, ImagePipelineFactory pipelineFactory) {
        this(context, pipelineFactory, null);
    }

    public ControllerBuilderSupplier(Context context, ImagePipelineFactory pipelineFactory, Set<ControllerListener> controllerListeners) {
        this.context = context;
        this.imagePipeline = pipelineFactory.getImagePipeline();
        AnimatedFactory animationFactory = pipelineFactory.getAnimatedFactory();
        // Stays null when the pipeline factory has no AnimatedFactory, and that null is handed to
        // ControllerFactory as is.
        AnimatedDrawableFactory animatedFactory = null;
        if (animationFactory != null) {
            animatedFactory = animationFactory.getAnimatedDrawableFactory(context);
        }
        this.controllerFactory = new ControllerFactory(
                context.getResources(),
                DeferredReleaser.getInstance(),
                animatedFactory,
                UiThreadImmediateExecutorService.getInstance(),
                imagePipeline.getBitmapMemoryCache());
        // Stored as given, possibly null, and passed unchanged to every builder.
        this.controllerListeners = controllerListeners;
    }

    /**
     * A new builder each time, so settings made on one builder never leak into another.
     */
    public ZoomableDraweeControllerBuilder createBuilder() {
        return new ZoomableDraweeControllerBuilder(context, controllerFactory, imagePipeline, controllerListeners);
    }
}
