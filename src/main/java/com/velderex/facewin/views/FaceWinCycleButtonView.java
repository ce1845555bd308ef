/*
 * View that draws a ShadowSwitchDrawable across its whole area on a software layer, with on and
 * off drawables loaded from resource ids. Invalidation requests from that drawable redraw this
 * view, and the view's drawable state is forwarded so state changes reach it. Size changes reset
 * its bounds.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;

import com.velderex.facewin.drawable.ShadowSwitchDrawable;

public class FaceWinCycleButtonView extends View {

	public FaceWinCycleButtonView(Context context) {
		super(context);
		init();
	}
	
	public FaceWinCycleButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	ShadowSwitchDrawable cycleDrawable;
	
	/**
	 * Both ids are resolved with this view's resources and no theme. Both constructors run init,
	 * so cycleDrawable is already set.
	 */
	public void setDrawables(int onId, int offId) {
		Drawable onDrawable = ResourcesCompat.getDrawable(this.getResources(), onId, null);
		Drawable offDrawable = ResourcesCompat.getDrawable(this.getResources(), offId, null);
		cycleDrawable.setDrawables(onDrawable, offDrawable);
	}
	
	protected void init(){
		
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		cycleDrawable = new ShadowSwitchDrawable(getContext());
		cycleDrawable.setCallback(this);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (cycleDrawable != null) {
			// Bounds span the full view and ignore padding.
			cycleDrawable.setBounds(0, 0, w, h);
		}
	}
	
	/**
	 * Only the owned drawable triggers invalidate, and any other drawable goes to the default
	 * handling.
	 */
	@Override
	public void invalidateDrawable(Drawable who) {
		if (who == cycleDrawable) {
			invalidate();
		} else {
			super.invalidateDrawable(who);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cycleDrawable != null) {
			cycleDrawable.draw(canvas);
		}
		
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (cycleDrawable != null) {
			cycleDrawable.setState(getDrawableState());
		}
	}
}
