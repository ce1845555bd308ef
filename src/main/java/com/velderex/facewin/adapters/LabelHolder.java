/*
 * Holds the single text view of a label row, looked up once by id when the holder is created.
 */
package com.velderex.facewin.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velderex.facewin.R;

class LabelHolder extends RecyclerView.ViewHolder {

    TextView label;

    public LabelHolder(View itemView) {
        super(itemView);

        label = (TextView) itemView.findViewById(R.id.text);
    }
}
