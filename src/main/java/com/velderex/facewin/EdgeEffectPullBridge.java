/*
 * Casts the opaque state to GlowEdgeEffect and forwards a pull with its displacement, always
 * returning true.
 */
package com.velderex.facewin;

/**
 * SDK >= 21 时单独处理带位移的 onPull
 */

class EdgeEffectPullBridge {
    public static boolean onPull(Object edgeState, float deltaDistance, float displacement) {
        final GlowEdgeEffect edge = (GlowEdgeEffect) edgeState;
        edge.onPull(deltaDistance, displacement);
        return true;
    }
}
