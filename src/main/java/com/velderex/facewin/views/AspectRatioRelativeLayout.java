/*
 * RelativeLayout that sizes its height from its width at a ratio, 4:3 by default. The ratio can be
 * overridden by two positive integer XML attributes. Children are then measured with exact width
 * and derived height.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velderex.facewin.R;

public class AspectRatioRelativeLayout extends RelativeLayout {

	public AspectRatioRelativeLayout(Context context) {
		super(context);
	}

	public AspectRatioRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AspectRatioRelativeLayout, 0, 0);

		// Indices 0 and 1 are the width and height parts. A value of zero or less, or a missing
		// one (-1), keeps the default.
		int aspectRatioWidth = a.getInt(0, -1);
		int aspectRatioHeight = a.getInt(1, -1);

		if (aspectRatioWidth > 0 && aspectRatioHeight > 0) {
			widthRatio = aspectRatioWidth;
			heightRatio = aspectRatioHeight;
		}
		a.recycle();
	}

	/**
	 * These initializers run before the constructor body, so values read from attributes survive.
	 */
	int widthRatio = 4;
	int heightRatio = 3;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		width = getMeasuredWidth();
		// For example width 720 at 16:9 gives 720 * 9 / 16 = 405. The spec's own height is
		// discarded.
		int expectHeight = width * heightRatio / widthRatio;
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(expectHeight, MeasureSpec.EXACTLY));
	}
}
