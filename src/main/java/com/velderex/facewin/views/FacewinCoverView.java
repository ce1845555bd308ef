/*
 * RelativeLayout that inflates item_cover_normal to fill itself. After each measure, it sets the
 * width of the child with id image to 430/750 of its own width.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velderex.facewin.R;

public class FacewinCoverView extends RelativeLayout{

	public FacewinCoverView(Context context) {
		super(context);
		init();
	}
	
	public FacewinCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	protected void init(){
		View root = LayoutInflater.from(getContext()).inflate(R.layout.item_cover_normal, this, false);
		addView(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		if (w > 0 && h > 0) {
			ViewGroup.LayoutParams lp = this.findViewById(R.id.image).getLayoutParams();
			// Integer math truncates: width 1080 gives 1080 * 430 / 750 = 619. The new width is
			// used on the next measure pass, because children were measured by the super call
			// above.
			int iW = w * 430 / 750;
			lp.width = iW;
		}
	}
}
