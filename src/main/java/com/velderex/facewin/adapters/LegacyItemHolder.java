/*
 * Caches the views of a single-entry row: an image, name, description, a button with its own
 * background view, and a new badge. The class is marked deprecated, so the compiler warns wherever
 * it is still used.
 */
package com.velderex.facewin.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velderex.facewin.R;
import com.velderex.mdlfresco.views.MDLDraweeView;

@Deprecated
class LegacyItemHolder extends RecyclerView.ViewHolder {

    MDLDraweeView image;
    TextView nameText;
    TextView descText;
    View buttonBackground;
    View button;
    View newBadge;

    public LegacyItemHolder(View itemView) {
        super(itemView);

        this.image = (MDLDraweeView) itemView.findViewById(R.id.image);
        this.nameText = (TextView) itemView.findViewById(R.id.text_name);
        this.descText = (TextView) itemView.findViewById(R.id.text_desc);
        this.buttonBackground = itemView.findViewById(R.id.linear_btn_bg);
        this.button = itemView.findViewById(R.id.linear_btn);
        this.newBadge = itemView.findViewById(R.id.image_new);
    }
}
