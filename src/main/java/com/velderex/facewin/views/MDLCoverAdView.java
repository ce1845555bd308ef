/*
 * A RelativeLayout that wraps the cover-ad layout and keeps three of its child views sized in
 * proportion to its own bounds. The children are looked up once at construction. They are resized
 * on every layout pass.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.velderex.facewin.R;

public class MDLCoverAdView extends RelativeLayout {

    View imageView;
    View imageBottom;
    View relativeBottom;
    View imageFront;
    public MDLCoverAdView(Context context) {
        super(context);
        initViews();
    }

    public MDLCoverAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    protected void initViews() {
        // The layout is inflated without attaching, then added with MATCH_PARENT, so the inflated
        // root fills this view whatever its XML params say.
        View v = LayoutInflater.from(getContext()).inflate(
                R.layout.item_cover_ad, this, false);
        addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView = v.findViewById(R.id.image);
        imageBottom = v.findViewById(R.id.image_bottom);
        relativeBottom = v.findViewById(R.id.relative_bottom);
        imageFront = v.findViewById(R.id.image_front);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = r - l;
        int h = b - t;
        // Skips resizing while either dimension is zero, as before the first measure.
        if (w > 0 && h > 0) {
            // Front image: 93% of the width, 700:590 aspect ratio
            int width = Math.round(0.93f * w);
            // Integer math truncates. For w=1000, width=930 and height=930*590/700=783.
            int height = width * 590 / 700;
            imageFront.getLayoutParams().width = width;
            imageFront.getLayoutParams().height = height;

            // Bottom bar takes a sixth of the height
            height = h / 6;
            relativeBottom.getLayoutParams().height = height;
            relativeBottom.requestLayout();

            // Bottom image: 61% of the bar height, 150:65 aspect ratio
            height = Math.round(0.61f * height);
            width = height * 150 / 65;
            imageBottom.getLayoutParams().width = width;
            imageBottom.getLayoutParams().height = height;
            imageBottom.requestLayout();
        }
    }
}
