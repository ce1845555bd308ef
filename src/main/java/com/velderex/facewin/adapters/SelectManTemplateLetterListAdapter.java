/*
 * Restyles the rows of the inherited letter list by overriding its label styling hook: a
 * highlighted label gets larger white text, and every other label gets smaller grey text. Which
 * rows count as highlighted is left to the parent adapter.
 */
package com.velderex.facewin.adapters;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.StatusMessage;

import java.util.ArrayList;

public class SelectManTemplateLetterListAdapter extends SelectManLetterListAdapter {
    public SelectManTemplateLetterListAdapter(Context context, ArrayList<StatusMessage> items) {
        super(context, items);
    }

    @Override
    protected void setTextStyle(LabelHolder holder, boolean highLight) {
        if (highLight) {
            holder.label.setTextSize(18);
            holder.label.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        } else {
            holder.label.setTextSize(12);
            holder.label.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.c_9b9b9b, null));
        }
    }
}
