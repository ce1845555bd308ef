package com.velderex.facewin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;

import com.velderex.facewin.EdgeEffectCompat;
import com.velderex.facewin.GlowEdgeEffect;

public class RevealView extends EdgeEffectCompat {

    public RevealView(Context context, int resourceId) {
        super(context);
        // resourceId is static, so every construction overwrites it for all instances.
        // RevealBridge.createState reads it, so it must be set before the next line.
        RevealView.resourceId = resourceId;
        // impl is dereferenced here, so selectImpl must already have run.
        edgeState = impl.createState(context);
    }

    @Override
    protected void createState(Context context) {
        // Only picks impl; the state object itself is created in the constructor.
        selectImpl();
    }


    @Override
    protected void selectImpl(){
        if(impl == null) {
            // API 14 and up get RevealBridge; older versions fall back to LegacyImpl.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                impl = new RevealBridge();
            } else {
                impl = new LegacyImpl();
            }
        }
    }

    static int resourceId;

    /**
     * The static helpers below treat the opaque state as GlowEdgeEffect; any other object throws
     * ClassCastException.
     */
    public static Object createRevealDelegate(Context context,int resourceId){
        return new CircleRevealDelegate(context, resourceId);
    }

    public static void setSize(Object state,int width,int height){
        ((GlowEdgeEffect)state).setSize(width, height);
    }

    public static boolean isReady(Object state){
        return ((GlowEdgeEffect)state).isFinished();
    }

    /**
     * Releases first, then reports whether the effect has finished.
     */
    public static boolean resetAndIsReady(Object state){
        GlowEdgeEffect effect = (GlowEdgeEffect)state;
        effect.onRelease();
        return effect.isFinished();
    }

    /**
     * Always returns true.
     */
    public static boolean setProgress(Object state,int amount){
        ((GlowEdgeEffect)state).onAbsorb(amount);
        return true;
    }

    public static boolean drawOn(Object state,Canvas canvas){
        return ((GlowEdgeEffect)state).draw(canvas);
    }

    /**
     * Always returns true.
     */
    public static boolean setOffset(Object state,float deltaY,float displacement){
        ((GlowEdgeEffect)state).onPull(deltaY,displacement);
        return true;
    }

    /**
     * Adapts EdgeEffectImpl calls onto the static helpers; isFinished is reported as "ready".
     */
    class RevealBridge implements EdgeEffectImpl{

        @Override
        public boolean draw(Object state,Canvas canvas) {
            return drawOn(state,canvas);
        }

        @Override
        public Object createState(Context context) {
            return createRevealDelegate(context,resourceId);
        }


        @Override
        public void setSize(Object state,int width, int height) {
            RevealView.setSize(state,width,height);
        }

        @Override
        public boolean isFinished(Object state) {
            return RevealView.isReady(state);
        }

        @Override
        public boolean onRelease(Object state) {
            return RevealView.resetAndIsReady(state);
        }

        @Override
        public boolean onAbsorb(Object state,int velocity) {
            return RevealView.setProgress(state,velocity);
        }

        @Override
        public boolean onPull(Object state,float deltaDistance, float displacement) {
            return RevealView.setOffset(state,deltaDistance,displacement);
        }
    }
}
