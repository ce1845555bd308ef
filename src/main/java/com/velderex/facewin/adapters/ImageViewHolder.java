/*
 * Looks up a main and a secondary image view, plus an icon view for each, from the item view once,
 * so binding can reuse these references instead of searching the layout again.
 */
package com.velderex.facewin.adapters;

import android.view.View;

import com.velderex.facewin.R;
import com.velderex.mdlfresco.views.MDLDraweeView;

class ImageViewHolder extends BaseViewHolder {

	MDLDraweeView mainImage;
	MDLDraweeView secondaryImage;
	View mainIcon;
	View secondaryIcon;

	public ImageViewHolder(View itemView) {
		super(itemView);
		mainImage = (MDLDraweeView) itemView.findViewById(R.id.image);
		secondaryImage = (MDLDraweeView) itemView.findViewById(R.id.image2);
		mainIcon = itemView.findViewById(R.id.icon);
		secondaryIcon = itemView.findViewById(R.id.icon2);
	}
}
