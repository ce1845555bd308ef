/*
 * View whose background is an OvalPressDrawable. Every view starts in mode 0 because the state
 * field is read only in init. setButtonState passes its argument to the drawable without storing
 * it.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velderex.facewin.drawable.OvalPressDrawable;

public class CameraButtonView extends View {

	public CameraButtonView(Context context) {
		super(context);
		init(context);
	}
	
	public CameraButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	OvalPressDrawable drawable;
	int state = 0;
	protected void init(Context context){
		drawable = new OvalPressDrawable(context);
		drawable.setMode(state);
		this.setBackground(drawable);
	}
	
	public void setButtonState(int state){
		drawable.setMode(state);
	}

}
