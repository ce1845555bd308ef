package com.velderex.mdlfresco.zoom;

import android.content.Context;

import com.facebook.common.b.i;
import com.facebook.common.d.j;

import java.util.Set;

/**
 * This class will make a controller builder on demand
 */
public class ControllerBuilderSupplier implements j {

    private final Context context;
    private final com.facebook.imagepipeline.d.g imagePipeline;
    private final ControllerFactory controllerFactory;
    private final Set<com.facebook.drawee.c.d> controllerListeners;

    @Override
    public Object b() {
        return createBuilder();
    }

    public ControllerBuilderSupplier(Context context) {
        // Reads com.facebook.imagepipeline.d.j.a() once, so that value must exist before this
        // supplier is constructed.
        this(context, com.facebook.imagepipeline.d.j.a());
    }

    public ControllerBuilderSupplier(Context context, com.facebook.imagepipeline.d.j pipelineSupplier) {
        // The builder then receives null as its listener set.
        this(context, pipelineSupplier, null);
    }

    public ControllerBuilderSupplier(Context context, com.facebook.imagepipeline.d.j pipelineSupplier, Set<com.facebook.drawee.c.d> controllerListeners) {
        this.context = context;
        this.imagePipeline = pipelineSupplier.h();
        com.facebook.imagepipeline.animated.factory.c animationFactory = pipelineSupplier.b();
        com.facebook.imagepipeline.animated.factory.a_2 animatedFactory = null;
        // With no animation factory, every controller gets a null animated factory.
        if (animationFactory != null) {
            animatedFactory = animationFactory.a(context);
        }
        this.controllerFactory = new ControllerFactory(
                context.getResources(),
                com.facebook.drawee.b.a_2.a(),
                animatedFactory,
                i.b(),
                imagePipeline.d());
        this.controllerListeners = controllerListeners;
    }

    /**
     * Each call gives a fresh builder, but all builders share one ControllerFactory and one
     * pipeline.
     */
    public ZoomableDraweeControllerBuilder createBuilder() {
        return new ZoomableDraweeControllerBuilder(context, controllerFactory, imagePipeline, controllerListeners);
    }
}
