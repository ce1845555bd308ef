/*
 * FrameLayout whose height follows its width at a fixed ratio, 4:3 by default. The ratio can be
 * overridden from XML by two positive integer attributes. onMeasure takes the width from the
 * parent's spec, derives the height, then measures children with both sizes exact.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.velderex.facewin.R;

public class AspectRatioFrameLayout extends FrameLayout{

	public AspectRatioFrameLayout(Context context){
		super(context);
	}
	
	public AspectRatioFrameLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout, 0, 0);

		// Styleable indices 0 and 1 hold the width and height parts. Both must be positive to
		// replace the default, and a missing attribute reads as -1.
		int aspectRatioWidth = a.getInt(0, -1);
		int aspectRatioHeight = a.getInt(1, -1);

		if (aspectRatioWidth > 0 && aspectRatioHeight > 0){
			widthRatio = aspectRatioWidth;
			heightRatio = aspectRatioHeight;
		}
		a.recycle();
	}
	
	/**
	 * Field initializers run before the constructor body, so the ratio set from attributes is not
	 * overwritten.
	 */
	int widthRatio = 4;
	int heightRatio = 3;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		width = getMeasuredWidth();
		// Integer division truncates: width 1080 at 4:3 gives 1080 * 3 / 4 = 810. The height from
		// the parent's spec is ignored.
		int expectHeight = width * heightRatio / widthRatio;
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(expectHeight, MeasureSpec.EXACTLY));
	}
}
