/*
 * A drawee view that loads images through its own controller, with no progress or failure image,
 * and passes bubbleDirection to the controller builder as the rotation angle. If the URL cannot be
 * parsed, the controller is cleared instead of showing a placeholder, and showPlaceholder does
 * nothing.
 */
package com.velderex.mdlfresco.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.velderex.mdlfresco.FrescoLoader;

/**
 * 气泡框的Drawee
 */
public class MDLBubbleDraweeView extends MDLDraweeView {

    public MDLBubbleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected int bubbleDirection = 0;
    protected int defaultBgColor = Color.WHITE;

    public void setBubbleDirection(int bubbleDirection) {
        this.bubbleDirection = bubbleDirection;
    }

    public void setDefaultBgColor(int bgColor) {
        defaultBgColor = bgColor;
    }

    @Override
    protected void initHierarchy() {
        super.initHierarchy();
        // Removes the progress image that the base hierarchy sets.
        getHierarchy().setProgressBarImage(null);
    }

    @Override
    public void setImageUrl(String url) {

        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the controller leaves the view empty, in line with the empty
            // showPlaceholder below.
            setController(null);
            return;
        }

        final ImageRequest imageRequest = buildRequest(uri).build();

        getHierarchy().setFailureImage((Drawable) null);

        // Built here rather than in setImageUri, so the autoPlay field is ignored and animations
        // never start on their own; the old controller is passed in for reuse.
        DraweeController controller = FrescoLoader.createController()
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(false).setZoomEnabled(true)
                .setRotationAngle(bubbleDirection)
                .setOldController(getController())
                .build();

        setController(controller);
    }

    @Override
    public void showPlaceholder() {

    }
}
