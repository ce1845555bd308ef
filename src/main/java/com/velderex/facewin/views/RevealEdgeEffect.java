/*
 * Edge effect that, from API 14, keeps an opaque state object from createRevealDelegate and drives
 * it through RevealBridge, whose methods forward to static helpers that cast the state back; older
 * versions use LegacyImpl. The constructor stores the resource id in a static field and then asks
 * the chosen impl to build the state, so the impl must be picked before that call. selectImpl
 * makes that pick at most once per instance.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;

import com.velderex.facewin.EdgeEffectCompat;
import com.velderex.facewin.GlowEdgeEffect;

public class RevealEdgeEffect extends EdgeEffectCompat {

    public RevealEdgeEffect(Context context, int resourceId) {
        super(context);
        // resourceId is static, so every construction overwrites it for all instances.
        // RevealBridge.createState reads it, so it must be set before the next line.
        RevealEdgeEffect.resourceId = resourceId;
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
        // The null check keeps an impl chosen earlier, so repeated calls never swap it.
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
        // A new object on every call; the constructor keeps it as edgeState.
        return new CircleRevealDelegate(context, resourceId);
    }

    public static void setSize(Object state,int width,int height){
        ((GlowEdgeEffect)state).setSize(width, height);
    }

    public static boolean isFinished(Object state){
        return ((GlowEdgeEffect)state).isFinished();
    }

    /**
     * Releases first, then reports whether the effect has finished.
     */
    public static boolean onRelease(Object state){
        GlowEdgeEffect effect = (GlowEdgeEffect)state;
        effect.onRelease();
        return effect.isFinished();
    }

    /**
     * Always returns true.
     */
    public static boolean onAbsorb(Object state,int velocity){
        ((GlowEdgeEffect)state).onAbsorb(velocity);
        return true;
    }

    public static boolean draw(Object state,Canvas canvas){
        return ((GlowEdgeEffect)state).draw(canvas);
    }

    /**
     * Always returns true.
     */
    public static boolean onPull(Object state,float deltaDistance,float displacement){
        ((GlowEdgeEffect)state).onPull(deltaDistance,displacement);
        return true;
    }

    /**
     * Adapts EdgeEffectImpl calls onto the static helpers.
     */
    class RevealBridge implements EdgeEffectImpl{

        @Override
        public boolean draw(Object state,Canvas canvas) {
            // Each bridge method only forwards to the static helper of the same name.
            return RevealEdgeEffect.draw(state,canvas);
        }

        @Override
        public Object createState(Context context) {
            // resourceId here is the static field, so a bridge uses whichever id the last
            // constructed instance set.
            return createRevealDelegate(context,resourceId);
        }


        @Override
        public void setSize(Object state,int width, int height) {
            RevealEdgeEffect.setSize(state,width,height);
        }

        @Override
        public boolean isFinished(Object state) {
            return RevealEdgeEffect.isFinished(state);
        }

        @Override
        public boolean onRelease(Object state) {
            return RevealEdgeEffect.onRelease(state);
        }

        @Override
        public boolean onAbsorb(Object state,int velocity) {
            return RevealEdgeEffect.onAbsorb(state,velocity);
        }

        @Override
        public boolean onPull(Object state,float deltaDistance, float displacement) {
            return RevealEdgeEffect.onPull(state,deltaDistance,displacement);
        }
    }
}
