/*
 * Holds three image views of one row in an array ordered image, image2, image3, so binding can
 * fill them by index. The array always has three slots, all filled once in the constructor.
 */
package com.velderex.facewin.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velderex.facewin.R;
import com.velderex.mdlfresco.views.MDLDraweeView;

class TripleImageHolder extends RecyclerView.ViewHolder {

    MDLDraweeView[] images;

    public TripleImageHolder(View itemView) {
        super(itemView);

        this.images = new MDLDraweeView[] {
                (MDLDraweeView) itemView.findViewById(R.id.image),
                (MDLDraweeView) itemView.findViewById(R.id.image2),
                (MDLDraweeView) itemView.findViewById(R.id.image3),
        };
    }
}
