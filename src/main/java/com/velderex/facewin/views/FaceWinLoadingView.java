/*
 * View that draws a LoadingDrawable inside its padding on a software layer. start and stop drive
 * the drawable's animation. Detaching calls stop, but attaching does not restart it, so callers
 * must call start again after reattaching. Redraw requests from the drawable are posted for the
 * next animation frame, and verifyDrawable accepts the drawable so its callbacks are honoured.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.velderex.facewin.drawable.LoadingDrawable;

public class FaceWinLoadingView extends View {

	public FaceWinLoadingView(Context context) {
		super(context);
		init();
	}
	
	public FaceWinLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	
	LoadingDrawable loadingDrawable;
	
	protected void init(){
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		loadingDrawable = new LoadingDrawable(getContext());
		loadingDrawable.setCallback(this);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (loadingDrawable != null) {
			// Bounds are the view's own area inside its padding. For example, width 100 with
			// paddingLeft 4 gives 4 to 100.
			loadingDrawable.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (loadingDrawable != null) {
			loadingDrawable.draw(canvas);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	public void invalidateDrawable(Drawable dr) {
		if (dr == loadingDrawable) {
			// Posting for the next frame avoids invalidating directly from the drawable's
			// callback.
			postInvalidateOnAnimation();
		} else {
			super.invalidateDrawable(dr);
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Accepting loadingDrawable here lets the view handle its schedule and invalidate
		// callbacks.
		return super.verifyDrawable(who) || who == loadingDrawable;
	}
	
	/**
	 * Does nothing if the drawable was never created.
	 */
	public void start() {
		if (loadingDrawable != null) {
			loadingDrawable.start();
		}
	}

	public void stop() {
		if (loadingDrawable != null) {
			loadingDrawable.stop();
		}
	}
}
