/*
 * Keeps the image and icon views of a list row, found by id once when the holder is created, so
 * binding needs no further lookups.
 */
package com.velderex.facewin.adapters;

import android.view.View;

import com.velderex.facewin.R;
import com.velderex.mdlfresco.views.MDLDraweeView;

class IconHolder extends BaseViewHolder {

    MDLDraweeView image;
    View icon;

    public IconHolder(View itemView) {
        super(itemView);

        image = (MDLDraweeView) itemView.findViewById(R.id.image);
        icon = itemView.findViewById(R.id.icon);
    }
}
