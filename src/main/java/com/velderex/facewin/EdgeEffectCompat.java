/*
 * Puts one edge-glow object in front of the platform difference. At construction it picks an
 * EdgeEffectImpl by SDK level and asks it for a state object, which it then passes back to the
 * impl on every call. On API 14 and above the state is a GlowEdgeEffect. Below that the state is
 * null, and every call is a no-op that reports the effect as finished. The API 21 strategy differs
 * from the API 14 one only in passing the pull's displacement through.
 */
package com.velderex.facewin;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;

/**
 *
 * 保证更兼容的版本, 避免找不到相应的类
 */

public class EdgeEffectCompat {
    protected EdgeEffectImpl impl;
    /**
     * Opaque handle created by impl. Only the impl that made it reads it, and it is null under
     * LegacyImpl.
     */
    protected Object edgeState;

    public EdgeEffectCompat(Context context) {
        createState(context);
    }

    protected void createState(Context context) {
        selectImpl();
        // selectImpl must run first, since createState is called on the chosen impl.
        edgeState = impl.createState(context);
    }

    protected void selectImpl() {
        // Chooses only once, so an impl that is already set is kept.
        if (impl == null) {
            // For example, SDK 19 gets Api14Impl, so onPull ignores the displacement and the glow
            // stays centred. SDK 21 or later gets Api21Impl.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                impl = new Api21Impl();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                impl = new Api14Impl();
            } else {
                impl = new LegacyImpl();
            }
        }
    }

    /**
     * Set the size of this edge effect in pixels.
     *
     * @param width Effect width in pixels
     * @param height Effect height in pixels
     */
    public void setSize(int width, int height) {
        impl.setSize(edgeState, width, height);
    }

    public boolean isFinished() {
        return impl.isFinished(edgeState);
    }

    public boolean onPull(float deltaDistance, float displacement) {
        return impl.onPull(edgeState, deltaDistance, displacement);
    }

    public boolean onRelease() {
        return impl.onRelease(edgeState);
    }

    public boolean onAbsorb(int velocity) {
        return impl.onAbsorb(edgeState, velocity);
    }

    public boolean draw(Canvas canvas) {
        return impl.draw(edgeState, canvas);
    }


    /**
     * 具体实现的接口
     */
    public interface EdgeEffectImpl {
        Object createState(Context context);

        void setSize(Object edgeState, int width, int height);

        boolean isFinished(Object edgeState);

        boolean onPull(Object edgeState, float deltaDistance, float displacement);

        boolean onAbsorb(Object edgeState, int velocity);

        boolean draw(Object edgeState, Canvas canvas);

        boolean onRelease(Object edgeState);
    }

    public static class LegacyImpl implements EdgeEffectImpl {

        @Override
        public Object createState(Context context) {
            // No state is needed because no method of this class reads it.
            return null;
        }

        @Override
        public void setSize(Object edgeState, int width, int height) {

        }

        @Override
        public boolean isFinished(Object edgeState) {
            // Always finished, and draw returns false, so there is never anything left to animate.
            return true;
        }

        @Override
        public boolean onPull(Object edgeState, float deltaDistance, float displacement) {
            return false;
        }

        @Override
        public boolean onAbsorb(Object edgeState, int velocity) {
            return false;
        }

        @Override
        public boolean draw(Object edgeState, Canvas canvas) {
            return false;
        }

        @Override
        public boolean onRelease(Object edgeState) {
            return false;
        }
    }


    public static class Api14Impl implements EdgeEffectImpl {

        @Override
        public Object createState(Context context) {
            return EdgeEffectBridge.createState(context);
        }

        @Override
        public void setSize(Object edgeState, int width, int height) {
            EdgeEffectBridge.setSize(edgeState, width, height);
        }

        @Override
        public boolean isFinished(Object edgeState) {
            return EdgeEffectBridge.isFinished(edgeState);
        }

        @Override
        public boolean onPull(Object edgeState, float deltaDistance, float displacement) {
            // The displacement argument is dropped here; Api21Impl overrides this method to pass
            // it on.
            return EdgeEffectBridge.onPullDistance(edgeState, deltaDistance);
        }

        @Override
        public boolean onAbsorb(Object edgeState, int velocity) {
            return EdgeEffectBridge.onAbsorb(edgeState, velocity);
        }

        @Override
        public boolean draw(Object edgeState, Canvas canvas) {
            return EdgeEffectBridge.draw(edgeState, canvas);
        }

        @Override
        public boolean onRelease(Object edgeState) {
            return EdgeEffectBridge.onRelease(edgeState);
        }
    }


    /**
     * Reuses every Api14Impl call except onPull.
     */
    public static class Api21Impl extends Api14Impl {
        @Override
        public boolean onPull(Object edgeState, float deltaDistance, float displacement) {
            return EdgeEffectPullBridge.onPull(edgeState, deltaDistance, displacement);
        }
    }
}
