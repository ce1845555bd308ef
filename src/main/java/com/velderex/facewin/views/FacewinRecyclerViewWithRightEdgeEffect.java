/*
 * A RecyclerView that puts its own overscroll effects into the superclass's four private glow
 * fields by reflection. The left, top and bottom fields get LegacyEdgeEffect, and the right field
 * gets RevealEdgeEffect built with textImageDrawableId. Each effect is wrapped in
 * EdgeEffectForwarder, a platform EdgeEffect, which is placed inside a new support
 * EdgeEffectCompat before going into the field. onSizeChanged refills any field the superclass has
 * emptied, sized to the current measurement. When reflection fails, the stack trace is printed and
 * the field is left as it was.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

import com.velderex.facewin.EdgeEffectCompat;

import java.lang.reflect.Field;

/**
 * 有右边缘效果的RecyclerView
 */
public class FacewinRecyclerViewWithRightEdgeEffect extends RecyclerView {
    /**
     * Must be set before ensureRightGlow() first creates its view. Later changes do not reach an existing one.
     */
    int textImageDrawableId;

    public FacewinRecyclerViewWithRightEdgeEffect(Context context) {
        super(context);
    }

    public FacewinRecyclerViewWithRightEdgeEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacewinRecyclerViewWithRightEdgeEffect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // RecyclerView drops its glows on every size change; this class's own go back in at once.
        super.onSizeChanged(w, h, oldw, oldh);
        ensureLeftGlow();
        ensureRightGlow();
        ensureTopGlow();
        ensureBottomGlow();
    }

    protected void ensureLeftGlow(){
        // Only an empty field is filled, so an existing glow keeps its size until the superclass
        // clears it.
        if (getGlow("mLeftGlow") == null) {
            EdgeEffectCompat glow = new LegacyEdgeEffect(getContext());
            // Example: a 1080x1920 view with 24 px padding on every side gets a left glow of size
            // (1872, 1032) with clipping, or (1920, 1080) without.
            if (getClipToPadding()) {
                // Height is passed before width here and in ensureRightGlow(), while the top and bottom glows pass width
                // first.
                glow.setSize(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
            } else {
                glow.setSize(getMeasuredHeight(), getMeasuredWidth());
            }
            setGlow("mLeftGlow", glow);
        }
    }

    protected void ensureRightGlow(){
        if (getGlow("mRightGlow") == null) {
            // This is the only glow built with textImageDrawableId; the other three ignore it.
            EdgeEffectCompat glow = new RevealEdgeEffect(getContext(),textImageDrawableId);
            if (getClipToPadding()) {
                glow.setSize(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
            } else {
                glow.setSize(getMeasuredHeight(), getMeasuredWidth());
            }
            setGlow("mRightGlow", glow);
        }
    }

    protected void ensureTopGlow(){
        if (getGlow("mTopGlow") == null) {
            EdgeEffectCompat glow = new LegacyEdgeEffect(getContext());
            if (getClipToPadding()) {
                glow.setSize(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
            } else {
                glow.setSize(getMeasuredWidth(), getMeasuredHeight());
            }
            setGlow("mTopGlow", glow);
        }
    }

    protected void ensureBottomGlow(){
        if (getGlow("mBottomGlow") == null) {
            EdgeEffectCompat glow = new LegacyEdgeEffect(getContext());
            if (getClipToPadding()) {
                glow.setSize(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
            } else {
                glow.setSize(getMeasuredWidth(), getMeasuredHeight());
            }
            setGlow("mBottomGlow", glow);
        }
    }

    public void setTextImageDrawableId(int id){
        textImageDrawableId = id;
    }

    /**
     * RecyclerView keeps its glows in private fields; they are read and set by name.
     */
    private Object getGlow(String name) {
        try {
            // The lookup uses RecyclerView.class because the fields are declared there, not in
            // this subclass. Any exception yields null, which each ensure method reads as an empty
            // field.
            Field field = RecyclerView.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The glow fields hold the support library's final EdgeEffectCompat, so the effect goes in as
     * that class's platform EdgeEffect, which forwards every call to it.
     */
    private void setGlow(String name, EdgeEffectCompat effect) {
        try {
            // A fresh support wrapper is built for each install, and its inner mEdgeEffect is
            // swapped so that its calls reach the forwarder.
            android.support.v4.widget.EdgeEffectCompat glow = new android.support.v4.widget.EdgeEffectCompat(getContext());
            Field edgeEffect = android.support.v4.widget.EdgeEffectCompat.class.getDeclaredField("mEdgeEffect");
            edgeEffect.setAccessible(true);
            edgeEffect.set(glow, new EdgeEffectForwarder(getContext(), effect));
            Field field = RecyclerView.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(this, glow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the overridden calls reach the wrapped effect; anything else acts on this platform
     * EdgeEffect's own state.
     */
    static class EdgeEffectForwarder extends EdgeEffect {
        final EdgeEffectCompat effect;

        EdgeEffectForwarder(Context context, EdgeEffectCompat effect) {
            super(context);
            this.effect = effect;
        }

        @Override
        public void setSize(int width, int height) {
            effect.setSize(width, height);
        }

        @Override
        public boolean isFinished() {
            return effect.isFinished();
        }

        @Override
        public void onPull(float deltaDistance) {
            // The one-argument pull uses a displacement of 0.5, the middle of the edge.
            effect.onPull(deltaDistance, 0.5f);
        }

        @Override
        public void onPull(float deltaDistance, float displacement) {
            effect.onPull(deltaDistance, displacement);
        }

        @Override
        public void onRelease() {
            effect.onRelease();
        }

        @Override
        public void onAbsorb(int velocity) {
            effect.onAbsorb(velocity);
        }

        @Override
        public boolean draw(Canvas canvas) {
            // The result tells the caller whether the effect needs another frame.
            return effect.draw(canvas);
        }
    }
}
