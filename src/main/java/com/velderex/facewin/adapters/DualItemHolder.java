/*
 * Caches the views of a two-entry list row: an image, name, tap area and image area for each side,
 * with index 0 for the first entry and index 1 for the second.
 */
package com.velderex.facewin.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velderex.facewin.R;
import com.velderex.mdlfresco.views.MDLDraweeView;

class DualItemHolder extends RecyclerView.ViewHolder {

    MDLDraweeView[] images;
    TextView[] nameTexts;
    View[] imageAreas;
    View[] items;

    public DualItemHolder(View itemView, boolean dual) {
        super(itemView);

        // With dual false nothing is looked up and all four arrays stay null.
        if (dual) {
            this.images = new MDLDraweeView[] {
                    (MDLDraweeView) itemView.findViewById(R.id.image),
                    (MDLDraweeView) itemView.findViewById(R.id.image2),
            };

            this.nameTexts = new TextView[] {
                    (TextView) itemView.findViewById(R.id.text_name),
                    (TextView) itemView.findViewById(R.id.text_name2),
            };

            this.items = new View[] {
                    itemView.findViewById(R.id.item),
                    itemView.findViewById(R.id.item2),
            };

            this.imageAreas = new View[] {
                    itemView.findViewById(R.id.image_area),
                    itemView.findViewById(R.id.image_area2),
            };
        }
    }
}
