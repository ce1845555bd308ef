/*
 * RelativeLayout that inflates item_cover_ad and shows an image from a path in an MDLDraweeView.
 * The image uses a white placeholder, top-anchored focus crop and auto-play. The skip text starts
 * hidden and appears only after a listener is set and its delay passes. onMeasure scales the image
 * resize size, the bottom band and its icon from the view's measured size.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.velderex.facewin.R;
import com.velderex.mdlfresco.views.MDLDraweeView;

public class FacewinCoverAdView extends RelativeLayout{

	public FacewinCoverAdView(Context context) {
		super(context);
		init();
	}
	
	public FacewinCoverAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	MDLDraweeView adImage;
	View imageBottom;
	View bottomRelative;
	
	View skipText;
	
	String coverPath;
	
	/**
	 * The path is stored and passed straight to the image view.
	 */
	public void setCoverAdPath(String path) {
		coverPath = path;
		adImage.setImagePath(coverPath);
	}

	/**
	 * A null listener hides the skip text at once. A non-null one shows it after showSkipDelay
	 * milliseconds.
	 */
	public void setSkipListener(OnClickListener l, long showSkipDelay) {
		skipText.setOnClickListener(l);
		if (l == null) {
			skipText.setVisibility(View.INVISIBLE);
		}else {
			skipText.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					skipText.setVisibility(View.VISIBLE);
				}
			}, showSkipDelay);
		}
	}
	
	protected void init(){
		// Inflating with attachToRoot false and then calling addView gives the child MATCH_PARENT
		// in both directions.
		View root = LayoutInflater.from(getContext()).inflate(R.layout.item_cover_ad, this, false);
		addView(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		adImage = (MDLDraweeView) root.findViewById(R.id.image);
		adImage.setImageFailAndLoadingDrawable(new ColorDrawable(Color.WHITE));
		// Focus (0.5, 0) centres the crop horizontally and keeps the top edge.
		adImage.setImageScaleTypeAndFocus(ScalingUtils.ScaleType.FOCUS_CROP, new PointF(0.5F, 0));
		adImage.setAutoPlay(true);
		
		imageBottom = root.findViewById(R.id.image_bottom);
		bottomRelative = root.findViewById(R.id.relative_bottom);
		
		skipText = root.findViewById(R.id.text_skip);
		skipText.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		if (w > 0 && h > 0) {
			// For example 1080x1920 gives a resize of 810x1440.
			int resizeW = w * 3 /4;
			int resizeH = h * 3 / 4;
			adImage.setResizeSize(resizeW, resizeH);
			
			// At height 1920 the band is 320, the icon height is round(320 * 122 / 200) = 195 and
			// the icon width is 150 * 195 / 65 = 450. These layout params are read on the next
			// measure pass, since the children were already measured by the super call.
			int bottomH = h / 6;
			bottomRelative.getLayoutParams().height = bottomH;
			int iconH = Math.round(bottomH * (122F / 200F));
			int iconW = 150 * iconH / 65;
			imageBottom.getLayoutParams().width = iconW;
			imageBottom.getLayoutParams().height = iconH;
			
		}
	}
}
