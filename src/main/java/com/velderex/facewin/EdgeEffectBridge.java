/*
 * Adapts GlowEdgeEffect to the opaque-state calls of EdgeEffectCompat.Api14Impl. createState
 * builds the effect, and each other method casts the Object back and forwards to it. Passing any
 * other object throws ClassCastException.
 */
package com.velderex.facewin;

/**
 * SDK >= 14 时使用的实现, 转发到 GlowEdgeEffect
 */

class EdgeEffectBridge {
    public static Object createState(android.content.Context context) {
        return new GlowEdgeEffect(context);
    }

    public static void setSize(Object edgeState, int width, int height) {
        ((GlowEdgeEffect) edgeState).setSize(width, height);
    }

    public static boolean isFinished(Object edgeState) {
        return ((GlowEdgeEffect) edgeState).isFinished();
    }

    /**
     * Always reports true. GlowEdgeEffect.onPullDistance fixes the pull's horizontal displacement
     * at the centre.
     */
    public static boolean onPullDistance(Object edgeState, float deltaDistance) {
        final GlowEdgeEffect edge = (GlowEdgeEffect) edgeState;
        edge.onPullDistance(deltaDistance);
        return true;
    }

    public static boolean onRelease(Object edgeState) {
        final GlowEdgeEffect edge = (GlowEdgeEffect) edgeState;
        edge.onRelease();
        // onRelease moves a pulled effect to RELEASE rather than IDLE, so this is true only when
        // the effect was already idle.
        return edge.isFinished();
    }

    public static boolean onAbsorb(Object edgeState, int velocity) {
        final GlowEdgeEffect edge = (GlowEdgeEffect) edgeState;
        edge.onAbsorb(velocity);
        return true;
    }

    public static boolean draw(Object edgeState, android.graphics.Canvas canvas) {
        return ((GlowEdgeEffect) edgeState).draw(canvas);
    }

}
