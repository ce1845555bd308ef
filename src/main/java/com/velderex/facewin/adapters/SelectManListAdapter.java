/*
 * Feeds a list of StarItemBase rows whose viewType picks the layout: 0 and 3 are empty rows, 1 is
 * a title, 2 and 4 are a pair of star cards, and 5 is a "more" row. Star cards are sized once at
 * creation. Binding then fills each card from the item's stars, tags it with the star index and
 * the position, and hooks up the shared listener, while the more row is tagged with kind 2. Types
 * 0, 1 and 3 get no per-position data, and the listener must be set before rows bind.
 */
package com.velderex.facewin.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.StarItemBase;
import com.velderex.facewin.util.SystemUtils;
import com.velderex.mdlfresco.views.MDLDraweeView;

import java.util.ArrayList;

public class SelectManListAdapter extends RecyclerView.Adapter {
    ArrayList<StarItemBase> items;
    Point screenSize;
    protected Context context;
    View.OnClickListener clickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DualDescHolder)holder,position);
    }

    public SelectManListAdapter(Context context, ArrayList<StarItemBase> items) {
        super();
        this.context = context;
        this.items = items;
        screenSize = SystemUtils.getScreenSize(context);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ArrayList<StarItemBase> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item itself, and with a null list the count is zero, so
        // this branch is not reached.
        return (items != null) ? items.get(position).viewType : super.getItemViewType(position);
    }

    public DualDescHolder createItemHolder(ViewGroup parent, int viewType) {
        View v;
        int imageWidth;
        int imageHeight;
        DualDescHolder itemHolder;

        itemHolder = null;

        // The second DualDescHolder argument is true only for the star-card layout, whose images
        // are then sized here.
        switch (viewType) {
            case 0:
                v = LayoutInflater.from( context ).inflate(R.layout.item_select_man_empty, parent, false);
                itemHolder = new DualDescHolder(v,false);
                break;
            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.item_select_man_title, parent, false);
                itemHolder = new DualDescHolder(v,false);
                break;
            case 2:
            case 4:
                v = LayoutInflater.from( context ).inflate(R.layout.item_select_man, parent,false);
                itemHolder = new DualDescHolder(v,true);

                // Each card image is half the screen wide at 4:3, for example 540 by 405 on a
                // 1080-pixel screen, with 4dp corners and one drawable for both loading and
                // failure.
                imageWidth = screenSize.x / 2;
                imageHeight = imageWidth * 3 / 4;
                for (MDLDraweeView image:itemHolder.images){
                    image.setResizeSize(imageWidth, imageHeight);
                    image.setCornerRadius(SystemUtils.dpToPx(context, 4));
                    image.setImageFailAndLoadingDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.select_man_default_drawable, null));
                }

                break;
            case 3:
                v = LayoutInflater.from( context ).inflate(R.layout.item_select_man_empty, parent, false);
                // Swallows clicks so they do not fall through to views below
                v.setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                    }
                });
                itemHolder = new DualDescHolder(v,false);
                break;
            case 5:
                v = LayoutInflater.from(context).inflate(R.layout.item_select_man_more, parent, false);
                itemHolder = new DualDescHolder(v,false);
                break;
            default:
                break;
        }

        return itemHolder;
    }

    public void bindItem(DualDescHolder holder,int position) {
        // Switching on the holder's type keeps binding matched to the layout created for that
        // type.
        switch (holder.getItemViewType()) {
            case 2:
            case 4:

                // position indexes items directly, so the list and the adapter positions must stay
                // in step.
                StarItemBase repertoryItem = items.get(position);
                for (int i =0;i<holder.items.length;i++){
                    // Slots beyond the stars array are hidden but keep their space, and their
                    // listener is removed so a recycled slot cannot report a stale star.
                    if(i < repertoryItem.stars.length) {
                        holder.items[i].setVisibility(View.VISIBLE);
                        holder.nameTexts[i].setText(repertoryItem.stars[i].getTitle());
                        holder.images[i].setImageUrl(repertoryItem.stars[i].getCover().getUrl());

                        // Type 2 shows each star's summary, and type 4 sets an empty description.
                        if(holder.getItemViewType() == 2) {
                            holder.descTexts[i].setText(repertoryItem.stars[i].getSummary());
                        }else{
                            holder.descTexts[i].setText("");
                        }

                        // The tag adds the adapter position to the star index, so the listener can
                        // find the row.
                        holder.items[i].setTag(new IndexSet(1,repertoryItem.starIndexes[i],position));
                        holder.items[i].setOnClickListener(clickListener);
                        // The badge follows the per-star showNotices flag.
                        holder.newBadges[i].setVisibility(repertoryItem.showNotices[i]?View.VISIBLE:View.INVISIBLE);
                    }else {
                        holder.items[i].setVisibility(View.INVISIBLE);
                        holder.items[i].setOnClickListener(null);
                    }
                }

                break;
            case 5:
                // Only the more row's text view is clickable, tagged with kind 2 and no index.
                View more = holder.itemView.findViewById(R.id.text);
                more.setTag(new IndexSet(2));
                more.setOnClickListener(clickListener);
                break;
        }
    }
}
