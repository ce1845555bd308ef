/*
 * Wraps GenericDraweeView with a default hierarchy and a chain of load methods. setImageUrl picks
 * the rounding, loadUrl or loadFile turns the string into a Uri, and setImageUri builds the
 * request through buildRequest and installs a new controller that takes over from the old one.
 * Subclasses change the look by overriding initHierarchy, the request by overriding buildRequest,
 * and the fallback by overriding showPlaceholder. The settings fields are read only when a load
 * starts, so they must be set before a load method is called.
 */
package com.velderex.mdlfresco.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.velderex.mdlfresco.FrescoLoader;
import com.velderex.mdlfresco.FrescoResources;
import com.velderex.mdlfresco.drawable.PlaceholderDrawable;

import java.io.File;

/**
 * 封装GenericDraweeView
 * <p/>
 * 支持圆角/圆形、resize，可设置自动播放GIF
 */
public class MDLDraweeView extends GenericDraweeView {

    protected int resizeWidth = 0;
    protected int resizeHeight = 0;
    protected int cornerRadius = 0;
    protected int borderWidth = 0;
    protected int borderColor = 0;
    protected boolean circleCrop = false;
    protected boolean autoPlay = false;
    protected Drawable failDrawable;
    protected boolean localFile = false;

    public MDLDraweeView(Context context) {
        super(context);
        // Called from both constructors before any subclass field initializers have run, so an
        // override must not rely on its own fields.
        initHierarchy();
    }

    public MDLDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHierarchy();
    }

    public void setResizeSize(int _resizeWidth, int _resizeHeight) {
        resizeWidth = _resizeWidth;
        resizeHeight = _resizeHeight;
    }

    public void setAutoPlay(boolean _autoPlay) {
        autoPlay = _autoPlay;
    }

    public void setCornerRadius(int _cornerRadius) {
        cornerRadius = _cornerRadius;
    }

    public void setImageScaleType(ScalingUtils.ScaleType scaleType) {
        getHierarchy().setActualImageScaleType(scaleType);
    }

    public void setImageScaleTypeAndFocus(ScalingUtils.ScaleType scaleType, PointF focus) {
        getHierarchy().setActualImageScaleType(scaleType);
        getHierarchy().setActualImageFocusPoint(focus);
    }

    protected void initHierarchy() {

        // The placeholder and the progress image are the same default image, so a load in progress
        // looks like the empty state until the image arrives.
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        getHierarchy().setPlaceholderImage(
                ResourcesCompat.getDrawable(getResources(), FrescoResources.Drawables.fresco_default_rect, getContext().getTheme()),
                ScalingUtils.ScaleType.FIT_XY
        );

        // 加载中占位图
        getHierarchy().setProgressBarImage(
                ResourcesCompat.getDrawable(getResources(), FrescoResources.Drawables.fresco_default_rect, getContext().getTheme()),
                ScalingUtils.ScaleType.FIT_XY
        );
        // The failure image is a PlaceholderDrawable stretched to the view, which then centres the
        // default image on a grey background.
        getHierarchy().setFailureImage(new PlaceholderDrawable(getContext()), ScalingUtils.ScaleType.FIT_XY);
    }

    public void setFailDrawable(Drawable _failDrawable) {
        // Uses CENTER_CROP, unlike the FIT_XY failure image from initHierarchy.
        if (failDrawable != _failDrawable)
            getHierarchy().setFailureImage(_failDrawable, ScalingUtils.ScaleType.CENTER_CROP);
    }

    public void setImageFailAndLoadingDrawable(Drawable _frame) {
        getHierarchy().setProgressBarImage(_frame, ScalingUtils.ScaleType.FIT_XY);
        getHierarchy().setFailureImage(_frame, ScalingUtils.ScaleType.FIT_XY);
    }

    public void setImgResource(int imgResourceId) {
        setImageUrl("res:///" + imgResourceId);
    }

    public void setImageResourceScaled(int imgResourceId, ScalingUtils.ScaleType scaleType) {
        getHierarchy().setActualImageScaleType(scaleType);
        setImgResource(imgResourceId);
    }


    public void setImageUrl(String imageURL) {

        RoundingParams roundingParams;
        // circleCrop takes precedence over cornerRadius when both are set.
        if (circleCrop)
            roundingParams = RoundingParams.asCircle();
        else
            roundingParams = RoundingParams.fromCornersRadius(
                    (float) cornerRadius);
        roundingParams
                .setBorder(borderColor, borderWidth);

        // When none of these applies, null is passed, and loadUrl leaves any rounding already on
        // the hierarchy in place instead of clearing it.
        if (cornerRadius > 0 || circleCrop || borderWidth > 0)
            loadUrl(imageURL, roundingParams);
        else
            loadUrl(imageURL, null);
    }


    public void loadUrl(String imageURL, RoundingParams roundingParams) {

        if (roundingParams != null) {
            getHierarchy().setRoundingParams(roundingParams);
        }

        Uri uri = null;
        try {
            uri = Uri.parse(imageURL);
        } catch (Exception e) {
            e.printStackTrace();
            showPlaceholder();
            return;
        }
        setImageUri(uri);
    }

    public void setImagePath(String path) {
        loadFile(path, null);
    }

    public void loadFile(String filePath, RoundingParams roundingParams) {

        if (roundingParams != null) {
            getHierarchy().setRoundingParams(roundingParams);
        }

        // Never reset, so once a file has been loaded, later URL requests from this view also have
        // auto-rotation enabled.
        localFile = true;
        File file = new File(filePath);

        Uri uri = null;
        try {
            uri = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            showPlaceholder();
            return;
        }

        setImageUri(uri);
    }

    protected void setImageUri(Uri uri) {

        final ImageRequest imageRequest = buildRequest(uri).build();

        // setOldController lets the new controller take over from the current one; tap-to-retry is
        // off, and autoPlay decides whether animated images start by themselves.
        DraweeController controller = FrescoLoader.createController()
                .setTapToRetryEnabled(false)
                .setImageRequest(imageRequest).setAutoPlayAnimations(autoPlay)
                .setOldController(getController())
                .build();

        setController(controller);
    }

    /**
     * 构建图片请求，子类可覆盖以添加后处理
     */
    protected ImageRequestBuilder buildRequest(Uri uri) {

        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri);
        // Auto-rotation by image metadata is on only after loadFile has run.
        request.setAutoRotateEnabled(localFile);
        // Both sides must be positive; any zero or negative value skips resizing.
        if (resizeWidth > 0 && resizeHeight > 0)
            request.setResizeOptions(new ResizeOptions(resizeWidth, resizeHeight));

        return request;
    }


    public void clearImage () {
        setController(null);
        setImageDrawable(null);
    }

    public void showPlaceholder () {
        // Sets the drawable directly instead of through a controller.
        setImageDrawable(new PlaceholderDrawable(
                getContext()));
    }

}
