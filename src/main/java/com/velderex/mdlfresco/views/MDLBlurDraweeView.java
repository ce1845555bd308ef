/*
 * Extends the base drawee view so images can be blurred after decoding. With a positive radius,
 * the request gets a postprocessor that draws the decoded bitmap into a copy at half the width and
 * half the height, blurs that copy in place and returns it. A radius of zero or less leaves the
 * request unchanged. The radius is read when the request is built and again when the postprocessor
 * runs, so it must be set before the image is loaded.
 */
package com.velderex.mdlfresco.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.velderex.mdlfresco.utils.BlurUtil;

/**
 * 可以对图片模糊化的控件
 */

public class MDLBlurDraweeView extends MDLDraweeView {

    private int blurRadius = 0;

    public MDLBlurDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    public void setBlurRadius(int _radius) {
        this.blurRadius = _radius;
    }

    @Override
    protected ImageRequestBuilder buildRequest(final Uri uri) {

        BasePostprocessor processor = new BasePostprocessor() {
            @Override
            public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {

                // 由于要操作原始图片像素，需要耗费很多内存空间，在这里直接将图片分辨率缩小为1/4,不然很容易OOM
                CloseableReference<Bitmap> bitmapRef = bitmapFactory.createBitmap(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
                // Example: a 1000x600 source becomes 500x300; odd sizes are truncated by the
                // integer division.
                try {
                    Bitmap destBitmap = bitmapRef.get();

                    Canvas canvas = new Canvas(destBitmap);

                    Rect srcRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    Rect destRect = new Rect(0, 0, destBitmap.getWidth(), destBitmap.getHeight());

                    // The scaling happens here: drawBitmap with the two rects stretches the full
                    // source into the smaller destination.
                    canvas.drawBitmap(sourceBitmap, srcRect, destRect, null);

                    // 模糊效果
                    BlurUtil.blur(destBitmap, blurRadius);

                    // cloneOrNull gives the caller its own reference, and the finally block closes
                    // the local one, so the bitmap stays alive only through the returned
                    // reference.
                    return CloseableReference.cloneOrNull(bitmapRef);
                } finally {
                    CloseableReference.closeSafely(bitmapRef);
                }
            }

            @Override
            public CacheKey getPostprocessorCacheKey() {
                // The suffix keeps the blurred result apart from the unprocessed image of the same
                // URI, and from a result blurred with another radius.
                return new SimpleCacheKey(uri.toString() + "_blur" + blurRadius);
            }
        };

        // Starting from the base builder keeps its options, such as resize and auto-rotation.
        ImageRequestBuilder builder = super.buildRequest(uri);

        // 设置了模糊半径时才做模糊处理
        if (blurRadius > 0) {
            builder.setPostprocessor(processor);
        }

        return builder;
    }
}
