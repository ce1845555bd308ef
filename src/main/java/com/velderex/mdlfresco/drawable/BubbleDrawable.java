/*
 * Draws a bitmap inside a rounded speech-bubble outline with a small arrow on the left or right
 * side. Each draw refreshes the matrices, then the path, then the shader, and rebuilds only what
 * changed: a new transform or bitmap-to-view mapping marks the shader dirty, and new bounds mark
 * the path dirty. The bitmap is painted through a clamped BitmapShader. Its local matrix maps
 * bitmap pixels onto the bounds and then through the Fresco transform. The path is built in the
 * mapped bounds and drawn on a canvas with that transform cancelled.
 */
package com.velderex.mdlfresco.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.facebook.drawee.drawable.TransformAwareDrawable;
import com.facebook.drawee.drawable.TransformCallback;

import java.lang.ref.WeakReference;

/**
 * A {@link android.graphics.drawable.BitmapDrawable} which draws its bitmap in
 * a bubble shape.
 */
public class BubbleDrawable extends BitmapDrawable implements TransformAwareDrawable {

    /**
     * Supplied by the Fresco hierarchy; when it is null the drawable uses its own bounds and an
     * identity transform.
     */
    private TransformCallback transformCallback;
    /**
     * Weak, so the identity check in updateShader does not keep an old bitmap alive.
     */
    private WeakReference<Bitmap> bitmapRef;

    // 图片缩放
    final RectF mappedBounds = new RectF();
    /**
     * Bounds the current path was built for; a mismatch with mappedBounds triggers a path rebuild.
     */
    final RectF lastDrawBounds = new RectF();
    final RectF bitmapRect = new RectF();
    final RectF viewBounds = new RectF();

    /**
     * Stretches the whole bitmap onto the drawable bounds with FILL, so the aspect ratio is not
     * kept.
     */
    final Matrix bitmapToViewMatrix = new Matrix();
    /**
     * Copies of the matrices from the last change; comparing against them decides whether
     * shaderMatrix must be recomputed.
     */
    final Matrix lastBitmapToViewMatrix = new Matrix();
    final Matrix transformMatrix = new Matrix();
    final Matrix lastTransformMatrix = new Matrix();
    /**
     * Concatenated on the canvas in draw, cancelling transformMatrix so the path is laid out
     * directly in mappedBounds while shaderMatrix, which includes transformMatrix, places the
     * bitmap.
     */
    final Matrix inverseTransformMatrix = new Matrix();
    /**
     * Holds transformMatrix times bitmapToViewMatrix: a bitmap point is first mapped into the
     * bounds and then by the transform.
     */
    final Matrix shaderMatrix = new Matrix();

    /**
     * Sizes in dp; applyDensity multiplies them into the pixel values held by the fields below.
     */
    final float defaultCornerRadius = 10.0f;
    final float defaultArrowWidth = 8.0f;
    final float defaultArrowHeight = 6.5f;
    final float defaultArrowInset = 0.5f;
    final float defaultArrowOffset = 19.5f;

    /**
     * Rebuilt only in updatePath; one instance is reused across draws.
     */
    final private Path bubblePath;
    /**
     * Fills the path, and its shader supplies the bitmap pixels, so alpha and color filter set on
     * it are what affect the image.
     */
    final private Paint bitmapPaint;
    final private Paint strokePaint;

    /**
     * Pixel sizes after applyDensity; the path builders read these, not the dp defaults.
     */
    float cornerRadius = defaultCornerRadius;
    float arrowWidth = defaultArrowWidth;
    float arrowHeight = defaultArrowHeight;
    float arrowInset = defaultArrowInset;
    float arrowOffset = defaultArrowOffset;


    // 渲染标记
    private boolean pathDirty = true;
    /**
     * Both flags start true, so the first draw builds the path and sets the shader matrix.
     */
    private boolean shaderDirty = true;

    //气泡框的方向
    private int direction = 0;


    public BubbleDrawable(Resources res, Bitmap bitmap, Paint _bubbleStroke) {
        super(res, bitmap);
        bubblePath = new Path();
        bitmapPaint = new Paint();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // When given, the paint's settings are copied into bitmapPaint, not strokePaint.
        if (_bubbleStroke != null)
            bitmapPaint.set(_bubbleStroke);

        // setFlags replaces all flags, so any flags copied from the given paint are dropped and
        // only anti-aliasing remains.
        bitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        strokePaint.setStyle(Paint.Style.STROKE);

        // Runs last so the scaled sizes overwrite the dp defaults that the field initializers
        // assigned.
        applyDensity(res);
    }

    public BubbleDrawable(Resources res, Bitmap bitmap) {
        this(res, bitmap, null);
    }

    /**
     * Scales the bubble dimensions by the screen density.
     */
    protected void applyDensity(Resources res) {
        // Example: at density 3 cornerRadius becomes 30 px and arrowWidth 24 px.
        float density = res.getDisplayMetrics().density;
        cornerRadius = defaultCornerRadius * density;
        arrowWidth = defaultArrowWidth * density;
        arrowHeight = defaultArrowHeight * density;
        arrowInset = defaultArrowInset * density;
        arrowOffset = density * defaultArrowOffset;
    }

    /**
     * Zero selects the left-arrow outline and any other value selects the right one. The path is
     * not marked dirty here, so a change is picked up only when the mapped bounds next change and
     * updatePath rebuilds.
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setTransformCallback(TransformCallback _transformCallback) {
        this.transformCallback = _transformCallback;
    }


    @Override
    public void setAlpha(int alpha) {
        // Skips the update and redraw when the alpha is unchanged; super is also called so
        // BitmapDrawable's own alpha stays in step.
        if (alpha != this.bitmapPaint.getAlpha()) {
            this.bitmapPaint.setAlpha(alpha);
            super.setAlpha(alpha);
            // The paint alpha is modulated during drawing
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Set on bitmapPaint because draw fills with that paint, not with BitmapDrawable's own.
        this.bitmapPaint.setColorFilter(cf);
        super.setColorFilter(cf);
    }

    @Override
    public void draw(Canvas canvas) {
        // The order matters: updatePath reads the mappedBounds and updateShader reads the
        // shaderMatrix that updateMatrices has just computed.
        updateMatrices();
        updatePath();
        updateShader();

        // Saved and restored so the inverse transform does not carry into drawing after this
        // drawable.
        int saveCount = canvas.save();
        canvas.concat(this.inverseTransformMatrix);

        canvas.drawPath(this.bubblePath, this.bitmapPaint);
        canvas.restoreToCount(saveCount);
    }

    private void updateMatrices() {
        if (this.transformCallback != null) {
            // Fills transformMatrix and mappedBounds from the hierarchy; otherwise an identity
            // matrix and the drawable's own bounds are used.
            this.transformCallback.getTransform(this.transformMatrix);
            this.transformCallback.getRootBounds(this.mappedBounds);
        } else {
            this.transformMatrix.reset();
            this.mappedBounds.set(getBounds());
        }


        // Example: a 200x100 bitmap in bounds 0,0,100,100 gives a scale of 0.5 in x and 1 in y.
        this.bitmapRect.set(0, 0, this.getBitmap().getWidth(), this.getBitmap().getHeight());
        this.viewBounds.set(getBounds());

        this.bitmapToViewMatrix.setRectToRect(bitmapRect, viewBounds, Matrix.ScaleToFit.FILL);


        // Matrix.equals compares values, so an unchanged layout skips the inversion and
        // concatenation.
        if (!this.transformMatrix.equals(this.lastTransformMatrix) ||
                !this.bitmapToViewMatrix.equals(this.lastBitmapToViewMatrix)) {

            shaderDirty = true;
            // If transformMatrix cannot be inverted, invert returns false and the previous inverse
            // stays in use.
            transformMatrix.invert(this.inverseTransformMatrix);
            shaderMatrix.set(transformMatrix);
            // preConcat puts bitmapToViewMatrix first, so bitmap coordinates are scaled into the
            // bounds before transformMatrix applies.
            shaderMatrix.preConcat(bitmapToViewMatrix);

            // Recording both only here means the comparison above fires once per change.
            lastTransformMatrix.set(transformMatrix);
            lastBitmapToViewMatrix.set(bitmapToViewMatrix);
        }

        // A bounds change rebuilds only the path; the shader follows getBounds through
        // bitmapToViewMatrix instead.
        if (!this.mappedBounds.equals(this.lastDrawBounds)) {
            pathDirty = true;
            lastDrawBounds.set(mappedBounds);
        }
    }

    private void updatePath() {
        if (pathDirty) {
            bubblePath.reset();
            if (direction == 0) { //左对齐的样式
                bubblePath.set(createLeftBubblePath(mappedBounds.left, mappedBounds.top, mappedBounds.right, mappedBounds.bottom));
            } else {
                bubblePath.set(createRightBubblePath(mappedBounds.left, mappedBounds.top, mappedBounds.right, mappedBounds.bottom));
            }
            bubblePath.setFillType(Path.FillType.WINDING);
            pathDirty = false;
        }
    }

    private void updateShader() {
        Bitmap bmp = this.getBitmap();
        // A different bitmap instance, or a collected one, needs a new shader, and the dirty flag
        // then forces its local matrix to be set even when the matrices did not change.
        if (this.bitmapRef == null || bitmapRef.get() != bmp) {
            this.bitmapRef = new WeakReference<>(bmp);
            // CLAMP repeats the edge pixels wherever the path reaches past the mapped bitmap.
            this.bitmapPaint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            this.shaderDirty = true;
        }

        if (this.shaderDirty) {
            this.bitmapPaint.getShader().setLocalMatrix(this.shaderMatrix);
            this.shaderDirty = false;
        }
    }

    /**
     * This is the right-pointing bubble. The rounded body ends at bodyEdge, leaving an arrowHeight +
     * arrowInset strip on the right for the arrow, whose centre sits arrowOffset below top. At
     * density 2 that is 14 px in from right and 39 px down.
     */
    protected Path createRightBubblePath(float left, float top, float right, float bottom) {

        float bodyEdge = right - (arrowHeight + arrowInset);
        float cornerDiameter = cornerRadius * 2;
        float arrowCenterY = top + arrowOffset;

        // At density 2 arrowWidth is 16 px, so the arrow's upper edge sits 39 - 8 = 31 px below
        // top.
        float arrowTopY = arrowCenterY - (arrowWidth / 2);
        Path mPath = new Path();
        mPath.moveTo(left, cornerRadius);

        RectF topLeftCorner = new RectF(left, top, left + cornerDiameter, top + cornerDiameter);
        mPath.arcTo(topLeftCorner, 180, 90);

        mPath.lineTo((bodyEdge - cornerRadius), top);
        mPath.arcTo(new RectF((bodyEdge - cornerDiameter), top, bodyEdge, (top + cornerDiameter)), -90f, 90f);

        // The arrow's upper edge starts arrowWidth / 2 above its centre (arrowTopY).
        mPath.lineTo(bodyEdge, arrowTopY);

        // Curves outward from (bodyEdge, arrowTopY) to the lowest point of this quarter ellipse,
        // at bodyEdge + arrowHeight = right - arrowInset and arrowHeight below arrowTopY.
        mPath.arcTo(
                new RectF(bodyEdge, (arrowTopY - arrowHeight), bodyEdge + (arrowHeight * 2), arrowTopY + arrowHeight),
                180f,
                -90f);

        // A small arc of radius arrowInset that begins at that point rounds the arrow tip against
        // the right edge.
        mPath.arcTo(new RectF((right - (arrowInset * 2)), (arrowTopY + arrowHeight), right, (arrowTopY + arrowHeight + (arrowInset * 2))), 270f, 120f);

        // This arc, centred on the arrow centre with radius arrowWidth, brings the arrow's lower
        // edge back to the body edge at bodyEdge.
        mPath.arcTo(new RectF(bodyEdge - arrowWidth, arrowCenterY - arrowWidth, bodyEdge + arrowWidth, arrowCenterY + arrowWidth), 30f, 60f);

        mPath.lineTo(bodyEdge, bottom - cornerRadius);
        mPath.arcTo(new RectF(bodyEdge - cornerDiameter, bottom - cornerDiameter, bodyEdge, bottom), 0, 90f);
        mPath.lineTo(cornerRadius + left, bottom);
        mPath.arcTo(new RectF(left, bottom - cornerDiameter, left + cornerDiameter, bottom), 90, 90);
        mPath.close();
        return mPath;
    }

    /**
     * This mirrors the right-hand bubble with the body starting at bodyEdge. The path starts at the
     * arrow, runs down the left side, right along the bottom, up the right side and back across
     * the top.
     */
    protected Path createLeftBubblePath(float left, float top, float right, float bottom) {

        // The body starts arrowHeight + arrowInset to the right of left, leaving the strip for the
        // arrow on the left.
        float bodyEdge = arrowHeight + arrowInset + left;
        float cornerDiameter = cornerRadius * 2;
        float arrowCenterY = top + arrowOffset; // arrowOffset 指气泡箭头相对上边缘的偏移

        float arrowTopY = arrowCenterY - (arrowWidth / 2);

        Path mPath = new Path();
        mPath.moveTo(bodyEdge, arrowTopY);

        // From (bodyEdge, arrowTopY) this quarter ellipse curves left and down to left +
        // arrowInset, the arrow's outer point.
        mPath.arcTo(new RectF((bodyEdge - (arrowHeight * 2)), arrowTopY - arrowHeight, bodyEdge, arrowTopY + arrowHeight), 0f, 90f);
        // Rounds the tip with radius arrowInset, sweeping counter-clockwise to mirror the
        // right-hand path.
        mPath.arcTo(new RectF(left, arrowTopY + arrowHeight, left + (arrowInset * 2), (arrowTopY + arrowHeight + (arrowInset * 2))), 270f, -120f);
        // Returns to the body edge at arrowCenterY + arrowWidth on the same circle that the
        // right-hand path uses.
        mPath.arcTo(new RectF(bodyEdge - arrowWidth, arrowCenterY - arrowWidth, bodyEdge + arrowWidth, arrowCenterY + arrowWidth), 150f, -60f);
        mPath.lineTo(bodyEdge, (bottom - cornerRadius));
        mPath.arcTo(new RectF(bodyEdge, (bottom - cornerDiameter), (bodyEdge + cornerDiameter), bottom), 180f, -90f);
        mPath.lineTo((bodyEdge - cornerRadius), bottom);
        mPath.arcTo(new RectF((right - cornerDiameter), (bottom - cornerDiameter), right, bottom), 90f, -90f);
        mPath.lineTo(right, (top + cornerRadius));
        mPath.arcTo(new RectF((right - cornerDiameter), top, right, (top + cornerDiameter)), 0f, -90f);
        mPath.lineTo((bodyEdge - cornerRadius), top);
        mPath.arcTo(new RectF(bodyEdge, top, (bodyEdge + cornerDiameter), (top + cornerDiameter)), 270f, -90f);
        mPath.close();
        return mPath;
    }
}
