package com.velderex.facewin.adapters;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.LetterItem;

import java.util.ArrayList;

public class SelectManTemplateLetterListAdapter extends SelectManLetterListAdapter {
    public SelectManTemplateLetterListAdapter(Context c, ArrayList<LetterItem> d) {
        super(c, d);
    }

    @Override
    protected void applySelectionStyle(LetterViewHolder holder, boolean sel) {
        if (sel) {
            holder.letterView.setTextSize(18);
            holder.letterView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        } else {
            holder.letterView.setTextSize(12);
            holder.letterView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.c_9b9b9b, null));
        }
    }
}
