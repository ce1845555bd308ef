/*
 * Holds one name row's image, name and count views, found once in the constructor so binding code
 * can use the fields directly.
 */
package com.velderex.facewin.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velderex.facewin.R;
import com.velderex.mdlfresco.views.MDLDraweeView;

class NameViewHolder extends RecyclerView.ViewHolder{

    MDLDraweeView imageView;
    TextView nameView;
    TextView numView;

    public NameViewHolder(View itemView) {
        super(itemView);

        //初始化各个View引用
        imageView = (MDLDraweeView) itemView.findViewById(R.id.image);
        // The casts throw if the layout's views under these ids are of other types.
        nameView = (TextView)itemView.findViewById(R.id.text_name);
        numView = (TextView)itemView.findViewById(R.id.text_num);
    }

}
