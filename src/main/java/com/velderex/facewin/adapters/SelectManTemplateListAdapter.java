package com.velderex.facewin.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.TemplateItem;
import com.velderex.facewin.util.SystemUtils;

import java.util.ArrayList;

/**
 * Template list with at most one selected item, tracked in selectedIndex. It is -1 while nothing is
 * selected.
 */
public class SelectManTemplateListAdapter extends RecyclerView.Adapter {
    ArrayList<TemplateItem> items;
    Point screenSize;
    Context context;
    View.OnClickListener clickListener;
    int selectedIndex;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TemplateItemHolder)holder,position);
    }

    public SelectManTemplateListAdapter(Context context, ArrayList<TemplateItem> items) {
        super();
        this.context = context;
        this.items = items;
        screenSize = SystemUtils.getScreenSize(context);
        selectedIndex = -1;
    }

    public ArrayList<TemplateItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The previous item is deselected before the new one is selected, which keeps a single selected
     * item. Selecting the current position deselects and reselects it, so it ends selected.
     */
    public void selectItem(int position) {
        if(selectedIndex != -1){
            items.get(selectedIndex).selected = false;
            notifyItemChanged(selectedIndex);
        }
        items.get(position).selected = true;
        notifyItemChanged(position);
        selectedIndex = position;
    }

    @Override
    public int getItemViewType(int position) {
        return (items != null) ? items.get(position).viewType : super.getItemViewType(position);
    }

    public TemplateItemHolder createItemHolder(ViewGroup parent, int viewType) {
        TemplateItemHolder itemHolder;
        View v;

        v = LayoutInflater.from(context).inflate(R.layout.item_select_template_small, parent, false);

        // Extra padding on the first and last item of the row
        if(viewType == 0){
            v.setPadding(SystemUtils.dpToPx(context, 8.5f), 0, 0, 0);
        }else if(viewType == 2){
            v.setPadding(0, 0, SystemUtils.dpToPx(context, 8.5f), 0);
        }

        itemHolder = new TemplateItemHolder(v);

        // Square decode size of a third of the screen width, e.g. 360 by 360 on a 1080 px screen.
        itemHolder.image.setResizeSize(screenSize.x / 3, screenSize.x / 3);
        itemHolder.image.setCornerRadius(SystemUtils.dpToPx(context, 4));
        itemHolder.image.setImageFailAndLoadingDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.select_man_default_drawable, null));

        return itemHolder;
    }

    public void bindItem(TemplateItemHolder holder,int position) {
        TemplateItem templatePosItem = items.get(position);

        holder.image.setImageUrl(templatePosItem.template.getCover().getUrl());

        if(templatePosItem.selected){
            holder.imageArea.setSelected(true);
        }else{
            holder.imageArea.setSelected(false);
        }

        holder.newBadge.setVisibility(templatePosItem.showNotice ? View.VISIBLE : View.INVISIBLE);
        // The tag carries kind 2 and the item's index, not its position.
        holder.itemView.setTag(new IndexSet(2, templatePosItem.index));
        holder.itemView.setOnClickListener(clickListener);

        holder.nameText.setText(templatePosItem.template.getTitle());

        holder.downloadTip.setVisibility(templatePosItem.needsDownload ? View.VISIBLE : View.INVISIBLE);

        // resetProgress runs first, so progress from an item bound earlier to this holder does not
        // carry over.
        if(templatePosItem.needsDownload){
            holder.downloadTip.resetProgress();
            // A progress of zero or above is the value shown, and 0 also starts the progress
            // display. A negative value shows the pending state.
            if(templatePosItem.progress >= 0){
                if(templatePosItem.progress == 0){
                    holder.downloadTip.startProgress();
                }
                holder.downloadTip.setProgress(templatePosItem.progress);
            }else{
                holder.downloadTip.showPending();
            }
        }
    }
}
