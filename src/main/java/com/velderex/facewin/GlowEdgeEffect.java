/*
 * Draws an overscroll glow as the bottom cap of a large circle, clipped to the view edge and
 * stretched vertically by an offset from 0 to 1. onPull, onRelease and onAbsorb only set a state,
 * start and target values for alpha and offset, a start time and a duration. draw calls update,
 * which eases between those values with a decelerating curve and moves through IDLE, PULL,
 * PULL_DECAY, ABSORB and RELEASE. The pull offset depends on the bounds height, so setSize should
 * come before pulls.
 */
package com.velderex.facewin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 *
 * 过度滚动时绘制的边缘光晕效果
 */

public class GlowEdgeEffect {
    /**
     * Sine and cosine of 30 degrees (0.5 and about 0.866), which setSize uses to fit a 60-degree
     * arc across the view.
     */
    protected static final float SIN_30_DEG = (float) Math.sin(Math.PI / 6);
    protected static final float COS_30_DEG = (float) Math.cos(Math.PI / 6);

    // States
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_ABSORB = 2;
    private static final int STATE_RELEASE = 3;
    private static final int STATE_PULL_DECAY = 4;

    protected static final float PULL_DISTANCE_GLOW_FACTOR = 0.8f;
    protected static final int VELOCITY_GLOW_FACTOR = 6;

    protected float radius;
    protected int state;
    protected float pullDistance;

    protected final Rect bounds = new Rect();
    protected final Paint paint = new Paint();
    /**
     * Horizontal glow centre as a fraction of the width, with 0.5 in the middle.
     */
    protected float targetPosition = 0.5f;
    protected float position = 0.5f;
    protected float glowAlpha;
    protected float targetAlpha;
    protected float edgeOffset;
    protected float glowScaleY;
    protected float targetOffset;
    protected long startTime;
    protected float duration;
    protected float startAlpha;
    protected float startOffset;


    private final Interpolator interpolator;

    public GlowEdgeEffect(Context context) {
        paint.setAntiAlias(true);
        final TypedArray array = context.getTheme()
                .obtainStyledAttributes(new int[]{android.R.attr.colorEdgeEffect});
        // Grey used when the theme has no edge colour or the lookup throws.
        int color = 0xff666666;
        try {
            color = array.getColor(0, 0xff666666);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        array.recycle();
        paint.setColor((color & 0x00ffffff) | 0x33000000);
        paint.setStyle(Paint.Style.FILL);
        // SRC_ATOP paints only over pixels already drawn beneath, so the glow tints existing
        // content.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        state = STATE_IDLE;

        this.interpolator = new DecelerateInterpolator();
    }


    public void setSize(int width, int height) {
        // Example with width 1000 and height 400: r = 1500, y ≈ 1299, h ≈ 201, or = 600 and oh ≈
        // 80. So glowScaleY ≈ 0.4 and the bounds become 1000 by 200.
        final float r = width * 0.75f / SIN_30_DEG;
        final float y = COS_30_DEG * r;
        final float h = r - y;
        final float or = height * 0.75f / SIN_30_DEG;
        final float oy = COS_30_DEG * or;
        final float oh = or - oy;

        radius = r;
        glowScaleY = h > 0 ? Math.min(oh / h, 1.f) : 1.f;

        // Keeps the existing left and top. The height is capped at the cap height h and truncated
        // to an int.
        bounds.set(bounds.left, bounds.top, width, (int) Math.min(height, h));
    }


    public boolean isFinished() {
        return state == STATE_IDLE;
    }

    public void onPullDistance(float deltaDistance) {
        onPull(deltaDistance, 0.5f);
    }

    public void onPull(float deltaDistance, float displacement) {
        final long now = AnimationUtils.currentAnimationTimeMillis();
        targetPosition = displacement;
        // While the 2000 ms decay that follows a pull is still running, further pulls only move
        // the target position.
        if (state == STATE_PULL_DECAY && now - startTime < duration) {
            return;
        }
        if (state != STATE_PULL) {
            edgeOffset = Math.max(0, edgeOffset);
        }
        state = STATE_PULL;

        startTime = now;
        duration = PULL_TIME;

        // Accumulates across pulls until onRelease resets it, so deltas of opposite sign can
        // cancel.
        pullDistance += deltaDistance;

        // Example: delta 0.1 with glowAlpha 0.2 gives 0.1 × 0.8 + 0.2 = 0.28. The result is never
        // above 0.5.
        startAlpha = Math.min(0.5f, Math.abs(deltaDistance) * PULL_DISTANCE_GLOW_FACTOR + glowAlpha);


        final float distance = Math.abs(pullDistance);
        if (pullDistance == 0) {
            edgeOffset = startOffset = 0;
        } else {
            // Example: bounds height 200 and distance 0.05 give sqrt(10) ≈ 3.16, so (1 − 0.316 −
            // 0.3) / 0.7 ≈ 0.55. With a bounds height of 0 the offset clamps to 0, so no pull
            // shows before setSize.
            edgeOffset = startOffset = (float) (Math.max(0, 1 - 1 / Math.sqrt(distance * bounds.height()) - 0.3) / 0.7);
        }


        // Start and target are equal, so during PULL update holds alpha and offset still and only
        // eases the position.
        glowAlpha = startAlpha;
        targetAlpha = startAlpha;

        targetOffset = edgeOffset;

    }

    protected static final float MIN_ABSORB_ALPHA = 0.3f;
    protected static final float MAX_ABSORB_ALPHA = 0.5f;

    private static final float PULL_TIME = 167;
    private static final float PULL_DECAY_TIME = 2000;
    private static final float RELEASE_TIME = 600;

    public void onRelease() {
        // Always cleared. Only a pull or its decay turns into a release; an absorb keeps running.
        pullDistance = 0;
        if (state == STATE_PULL || state == STATE_PULL_DECAY) {
            state = STATE_RELEASE;

            startAlpha = glowAlpha;
            startOffset = edgeOffset;
            targetAlpha = 0;
            targetOffset = 0;

            startTime = AnimationUtils.currentAnimationTimeMillis();
            duration = RELEASE_TIME;
        }
    }


    public void onAbsorb(int velocity) {
        state = STATE_ABSORB;

        // Example: velocity −3000 clamps to 3000. That gives a duration of 60.15 ms, targetOffset
        // = min(0.025 + 30 × 3000 × 0.00015 / 2, 1) = 1 and targetAlpha = max(0.3, 0.18) = 0.3.
        // clampedVelocity / 100 is integer division.
        int clampedVelocity = Math.min(Math.max(100, Math.abs(velocity)), 10000);
        startTime = AnimationUtils.currentAnimationTimeMillis();
        duration = 0.15f + (clampedVelocity * 0.02f);
        startAlpha = MIN_ABSORB_ALPHA;

        startOffset = Math.max(edgeOffset, 0);
        targetOffset = Math.min(0.025f + clampedVelocity / 100 * clampedVelocity * 0.00015f / 2, 1f);
        targetAlpha = Math.max(startAlpha, Math.min(clampedVelocity * VELOCITY_GLOW_FACTOR * .00001f, MAX_ABSORB_ALPHA));
        targetPosition = 0.5f;
    }


    public boolean draw(Canvas canvas) {
        boolean changed = false;

        update();

        final int count = canvas.save();
        final float centerX = bounds.centerX();
        // Puts the circle's centre one radius above the bounds bottom, so only its lowest cap
        // falls inside. With radius 1500 and height 200, the centre sits at y = −1300.
        final float centerY = bounds.height() - radius;

        // Scales about the top edge, so an offset of 0 collapses the glow to nothing.
        canvas.scale(1, Math.min(edgeOffset, 1) * glowScaleY, centerX, 0);

        final float displacement = Math.max(0, Math.min(position, 1)) - 0.5f;
        // Example: position 1 gives a displacement of 0.5 and a shift of a quarter width to the
        // right.
        final float translateX = bounds.width() * displacement / 2;


        canvas.clipRect(bounds);
        canvas.translate(translateX, 0);
        paint.setAlpha((int) (0xff * glowAlpha));
        canvas.drawCircle(centerX, centerY, radius, paint);
        canvas.restoreToCount(count);


        // A release ends as soon as the offset reaches 0, and this frame still returns true.
        if (state == STATE_RELEASE && edgeOffset == 0) {
            state = STATE_IDLE;
            changed = true;
        }

        return (state != STATE_IDLE || changed);
    }

    /**
     * 按时间插值更新光晕的透明度和偏移, 并切换状态
     */
    protected void update() {
        final long time = AnimationUtils.currentAnimationTimeMillis();
        final float t = Math.min((time - startTime) / duration, 1.f);
        final float interp = interpolator.getInterpolation(t);

        glowAlpha = startAlpha + (targetAlpha - startAlpha) * interp;
        edgeOffset = startOffset + (targetOffset - startOffset) * interp;
        // Halves the gap to targetPosition on each call, so this easing follows the number of
        // draws, not elapsed time.
        position = (position + targetPosition) / 2f;

        if (t >= 0.999f) {
            switch (state) {
                case STATE_ABSORB:
                    state = STATE_RELEASE;
                    startTime = AnimationUtils.currentAnimationTimeMillis();
                    duration = RELEASE_TIME;

                    startAlpha = glowAlpha;
                    startOffset = edgeOffset;
                    targetAlpha = 0;
                    targetOffset = 0;
                    break;
                case STATE_PULL:
                    state = STATE_PULL_DECAY;
                    startTime = AnimationUtils.currentAnimationTimeMillis();
                    duration = PULL_DECAY_TIME;

                    startAlpha = glowAlpha;
                    startOffset = edgeOffset;
                    targetAlpha = 0;
                    targetOffset = 0;
                    break;
                // Start time and duration stay as they were, so t is already 1 and the next update
                // makes the state IDLE.
                case STATE_PULL_DECAY:
                    state = STATE_RELEASE;
                    break;
                case STATE_RELEASE:
                    state = STATE_IDLE;
                    break;
            }
        }

    }
}
