/*
 * Caches the name, image, image area, new badge and whole-row view of a one-entry list row. Each
 * is found by id once at construction, so binding reuses them without repeated lookups.
 */
package com.velderex.facewin.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velderex.facewin.R;
import com.velderex.mdlfresco.views.MDLDraweeView;

class NamedItemHolder extends RecyclerView.ViewHolder {

    TextView nameText;
    MDLDraweeView image;
    View newBadge;
    View imageArea;
    View relativeAll;

    public NamedItemHolder(View itemView) {
        super(itemView);

        nameText = (TextView) itemView.findViewById(R.id.text_name);
        newBadge = itemView.findViewById(R.id.image_new);
        imageArea = itemView.findViewById(R.id.image_area);
        image = (MDLDraweeView) itemView.findViewById(R.id.image);
        relativeAll = itemView.findViewById(R.id.relative_all);
    }
}
