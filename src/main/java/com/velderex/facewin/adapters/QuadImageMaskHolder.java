/*
 * Holds four image views and four mask views of one row, stored in matching order from image to
 * image4 and mask to mask4, so one index selects an image and its mask.
 */
package com.velderex.facewin.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velderex.facewin.R;
import com.velderex.mdlfresco.views.MDLDraweeView;

class QuadImageMaskHolder extends RecyclerView.ViewHolder {

    MDLDraweeView[] images;
    View[] masks;

    public QuadImageMaskHolder(View itemView) {
        super(itemView);

        this.images = new MDLDraweeView[] {
                (MDLDraweeView) itemView.findViewById(R.id.image),
                (MDLDraweeView) itemView.findViewById(R.id.image2),
                (MDLDraweeView) itemView.findViewById(R.id.image3),
                (MDLDraweeView) itemView.findViewById(R.id.image4),
        };

        // Both arrays always have four slots; an id the layout lacks leaves a null in its slot.
        this.masks = new View[] {
                itemView.findViewById(R.id.mask),
                itemView.findViewById(R.id.mask2),
                itemView.findViewById(R.id.mask3),
                itemView.findViewById(R.id.mask4),
        };
    }
}
