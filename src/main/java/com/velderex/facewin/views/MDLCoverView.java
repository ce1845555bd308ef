/*
 * A RelativeLayout that holds the plain cover layout and only inflates it once at construction.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.velderex.facewin.R;

public class MDLCoverView extends RelativeLayout {

    public MDLCoverView(Context context) {
        super(context);
        initView();
    }

    public MDLCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    protected void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_cover_normal,
                this, false);
        // Adding with MATCH_PARENT makes the inflated root fill this view, whatever its XML size.
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
