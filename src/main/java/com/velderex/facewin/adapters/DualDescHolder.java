/*
 * Holds the views of a list row that shows two entries side by side, each with an image, name,
 * description, tap area and new badge. Index 0 of every array is the first entry and index 1 the
 * second, so a binder can fill both entries with one loop index.
 */
package com.velderex.facewin.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velderex.facewin.R;
import com.velderex.mdlfresco.views.MDLDraweeView;

class DualDescHolder extends RecyclerView.ViewHolder {

    TextView[] nameTexts;
    TextView[] descTexts;
    MDLDraweeView[] images;
    View[] newBadges;
    View[] items;

    public DualDescHolder(View itemView, boolean dual) {
        super(itemView);

        // When dual is false no view is looked up and every array field stays null, so any code
        // that indexes these arrays must only run for the dual layout.
        if (dual) {
            this.images = new MDLDraweeView[] {
                    (MDLDraweeView) itemView.findViewById(R.id.image),
                    (MDLDraweeView) itemView.findViewById(R.id.image2),
            };

            this.nameTexts = new TextView[] {
                    (TextView) itemView.findViewById(R.id.text_name),
                    (TextView) itemView.findViewById(R.id.text_name2),
            };

            this.descTexts= new TextView[] {
                    (TextView) itemView.findViewById(R.id.text_desc),
                    (TextView) itemView.findViewById(R.id.text_desc2),
            };

            this.items= new View[] {
                    itemView.findViewById(R.id.item),
                    itemView.findViewById(R.id.item2),
            };

            this.newBadges = new View[] {
                    itemView.findViewById(R.id.image_new),
                    itemView.findViewById(R.id.image_new2),
            };
        }
    }
}
