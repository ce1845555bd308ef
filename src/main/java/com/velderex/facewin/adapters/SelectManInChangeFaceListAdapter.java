/*
 * Lists FlaggedStarItem rows, each binding its stars into the slots of a DualItemHolder and
 * marking picked ones from the item's selected flags. selectItem turns a flat entry index into a
 * row and a column, sets that flag, clears the one remembered in selectedIndex and notifies both
 * rows so they rebind. Clicks go to one shared listener that reads each slot's IndexSet tag, so
 * setClickListener must be called before rows bind.
 */
package com.velderex.facewin.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.FlaggedStarItem;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.util.SystemUtils;
import com.velderex.mdlfresco.views.MDLDraweeView;

import java.util.ArrayList;

public class SelectManInChangeFaceListAdapter extends RecyclerView.Adapter {
    ArrayList<FlaggedStarItem> items;
    Point screenSize;

    Context context;

    View.OnClickListener clickListener;

    /**
     * Flat index of the selected entry, or -1 before any selection.
     */
    int selectedIndex = -1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemHolder.
        bindItem((DualItemHolder)holder,position);
    }

    public SelectManInChangeFaceListAdapter(Context context,ArrayList<FlaggedStarItem> items) {
        super();
        this.context = context;
        this.items = items;

        screenSize = SystemUtils.getScreenSize(context);
    }

    public void setClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    // Each row holds two entries; i is the flat index across all rows.
    public int selectItem(int i){
        // For example, i = 5 gives row 2, column 1, and 2 is returned.
        int colIndex = i % 2;
        int row = i / 2;
        items.get(row).selected[colIndex] = true;
        notifyItemChanged(row);
        // The old flag is cleared only for a different index, so selecting the same entry twice
        // leaves it selected.
        if(selectedIndex != -1 && selectedIndex != i){
            int oldColIndex = selectedIndex % 2;
            int oldRow = selectedIndex / 2;
            items.get(oldRow).selected[oldColIndex] = false;
            notifyItemChanged(oldRow);
        }
        this.selectedIndex = i;
        return row;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    public DualItemHolder createItemHolder(ViewGroup parent, int viewType) {
        int imageWidth;
        int imageHeight;
        DualItemHolder itemHolder;
        View v;

        v = LayoutInflater.from(context).inflate(R.layout.item_select_man_in_change_face, parent,false);
        itemHolder = new DualItemHolder(v,true);

        // The image is half the screen width in a 4:3 box, so a 1080-pixel screen gives 540 by
        // 405.
        imageWidth = screenSize.x / 2;
        imageHeight = imageWidth * 3 / 4;
        for (MDLDraweeView image:itemHolder.images){
            image.setResizeSize(imageWidth, imageHeight);
            image.setCornerRadius(SystemUtils.dpToPx(context, 4));
        }

        return itemHolder;
    }

    public void bindItem(DualItemHolder holder,int position) {
        FlaggedStarItem repertoryItem = items.get(position);

        for (int i =0;i<holder.items.length;i++){
            if(i < repertoryItem.stars.length) {
                holder.items[i].setVisibility(View.VISIBLE);
                holder.nameTexts[i].setText(repertoryItem.stars[i].getTitle());
                holder.images[i].setImageUrl(repertoryItem.stars[i].getCover().getUrl());
                // The tag carries the star index for the shared click listener.
                holder.items[i].setTag(new IndexSet(1,repertoryItem.starIndexes[i]));
                holder.items[i].setOnClickListener(clickListener);
                holder.imageAreas[i].setSelected(repertoryItem.selected[i]);
            }else {
                holder.items[i].setVisibility(View.INVISIBLE);
                holder.items[i].setOnClickListener(null);
            }
        }
    }
}
