/*
 * A drawee view that always crops to a circle and uses the round default image as its placeholder
 * and failure image. Before it loads a URL, it requests a square decode sized to the layout width.
 */
package com.velderex.mdlfresco.views;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.velderex.mdlfresco.FrescoResources;

/**
 * 圆形的Drawee
 */
public class MDLCycleDraweeView extends MDLDraweeView {

    public MDLCycleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super returns, so the base constructor's initHierarchy runs while circleCrop
        // is still false; the overriding initHierarchy sets circle rounding itself.
        this.circleCrop = true;
    }

    public MDLCycleDraweeView(Context context) {
        super(context);
        this.circleCrop = true;
    }

    @Override
    protected void initHierarchy() {
        super.initHierarchy();
        getHierarchy().setProgressBarImage(null);
        getHierarchy().setPlaceholderImage(
                ResourcesCompat.getDrawable(getResources(), FrescoResources.Drawables.fresco_default_cycle, getContext().getTheme()),
                ScalingUtils.ScaleType.CENTER_CROP
        );
        getHierarchy().setFailureImage(
                ResourcesCompat.getDrawable(getResources(), FrescoResources.Drawables.fresco_default_cycle, getContext().getTheme()),
                ScalingUtils.ScaleType.CENTER_CROP
        );
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }

    @Override
    public void setImageUrl(String url) {

        // 按控件宽度设置正方形的resize尺寸
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        // Example: a width of 120 requests a 120x120 decode. MATCH_PARENT and WRAP_CONTENT are
        // negative, so buildRequest then skips resizing and the full-size image is decoded.
        if (lp != null) {
            setResizeSize(lp.width, lp.width);
        }

        super.setImageUrl(url);
    }

    @Override
    public void showPlaceholder() {
        // Loads the round image as a resource through the normal URL path, so it is also cropped
        // to a circle.
        setImageResourceScaled(FrescoResources.Drawables.fresco_default_cycle, ScalingUtils.ScaleType.CENTER_CROP);
    }
}
