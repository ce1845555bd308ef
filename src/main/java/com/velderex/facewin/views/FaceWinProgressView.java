/*
 * View that draws a SpinnerDrawable over its whole area, with start and stop forwarded to it.
 * Detaching stops the spinner, and attaching does not restart it. Redraws the drawable requests
 * are posted for the next animation frame. verifyDrawable recognises the drawable so the view
 * accepts its callbacks.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.velderex.facewin.drawable.SpinnerDrawable;

public class FaceWinProgressView extends View {

	public FaceWinProgressView(Context context) {
		super(context);
		init();
	}
	
	public FaceWinProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	
	SpinnerDrawable progressDrawable;
	
	protected void init(){
		progressDrawable = new SpinnerDrawable(getContext());
		progressDrawable.setCallback(this);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (progressDrawable != null) {
			// Bounds cover the full view and ignore padding.
			progressDrawable.setBounds(0, 0, w, h);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (progressDrawable != null) {
			progressDrawable.draw(canvas);
		}
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}
	
	public void start() {
		if (progressDrawable != null) {
			progressDrawable.start();
		}
	}

	public void stop() {
		if (progressDrawable != null) {
			progressDrawable.stop();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	public void invalidateDrawable(Drawable dr) {
		// Redraws are posted for the next animation frame.
		if (dr == progressDrawable) {
			postInvalidateOnAnimation();
		} else {
			super.invalidateDrawable(dr);
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Accepting progressDrawable lets the view handle its callbacks.
		return super.verifyDrawable(who) || who == progressDrawable;
	}
}
