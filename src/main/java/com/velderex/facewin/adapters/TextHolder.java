/*
 * Keeps the single text view of a row, found by id once when the holder is built.
 */
package com.velderex.facewin.adapters;

import android.view.View;
import android.widget.TextView;

import com.velderex.facewin.R;

class TextHolder extends BaseViewHolder {

    TextView text;

    public TextHolder(View itemView) {
        super(itemView);

        text = (TextView) itemView.findViewById(R.id.text);
    }
}
