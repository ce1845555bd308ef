/*
 * Holds one media row's image, title, tag, text, progress bar and line views, found once in the
 * constructor so binding code reads the fields instead of searching again.
 */
package com.velderex.facewin.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velderex.facewin.R;
import com.velderex.mdlfresco.views.MDLDraweeView;

class MediaViewHolder extends RecyclerView.ViewHolder{
    MDLDraweeView imageView;
    TextView titleView;
    TextView tagView;
    View textView;
    ProgressBar progressBar;
    View lineView;

    public MediaViewHolder(View itemView) {
        super(itemView);

        //初始化各个View引用
        imageView = (MDLDraweeView)itemView.findViewById(R.id.image);
        // Lookups search only itemView, and a view of another type under these ids makes the cast
        // throw.
        titleView = (TextView)itemView.findViewById(R.id.text_title);
        tagView = (TextView)itemView.findViewById(R.id.text_tag);
        textView = itemView.findViewById(R.id.text);
        progressBar = (ProgressBar)itemView.findViewById(R.id.progressbar);
        lineView = itemView.findViewById(R.id.line);
    }
}
