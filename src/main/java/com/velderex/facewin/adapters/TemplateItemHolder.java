/*
 * Holds the views of one template list row: name, image, image area, new badge and a download tip
 * view. download_tip is cast to FaceWinTemplateMaskView, so the layout's view with that id must be
 * of that type, or construction throws ClassCastException.
 */
package com.velderex.facewin.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velderex.facewin.R;
import com.velderex.facewin.views.FaceWinTemplateMaskView;
import com.velderex.mdlfresco.views.MDLDraweeView;

class TemplateItemHolder extends RecyclerView.ViewHolder {

    public TextView nameText;
    public MDLDraweeView image;
    public View newBadge;
    public View imageArea;
    public FaceWinTemplateMaskView downloadTip;

    public TemplateItemHolder(View itemView) {
        super(itemView);

        nameText = (TextView) itemView.findViewById(R.id.text_name);
        image = (MDLDraweeView) itemView.findViewById(R.id.image);
        imageArea = itemView.findViewById(R.id.image_area);
        downloadTip = (FaceWinTemplateMaskView) itemView.findViewById(R.id.download_tip);
        newBadge = itemView.findViewById(R.id.image_new);
    }
}
