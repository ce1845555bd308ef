/*
 * Shows a row of TemplateItem entries. Each is either a remote template, shown from its cover URL
 * with its title, badge and download progress, or a local entry, shown from the file at imagePath
 * with its own name. selectItem keeps a single selected entry by clearing the flag at
 * selectedIndex before setting the new one, and the bound view shows the flag through imageArea's
 * selected state. Clicks go to the shared listener with an IndexSet tag of kind 0 for templates
 * and kind 1 for local entries, both carrying the position.
 */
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
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.util.SystemUtils;

import java.util.ArrayList;

/**
 * Items are either templates (isOriginal false) or entries whose image is the file named by imagePath
 * (isOriginal true). At most one item is selected.
 */
public class SelectPartTemplateListAdapter extends RecyclerView.Adapter {
    ArrayList<TemplateItem> items;
    /**
     * Protected, and read by the subclass that builds larger items.
     */
    protected Point screenSize;
    Context context;
    View.OnClickListener clickListener;
    /**
     * Position of the selected entry, or -1 when none is.
     */
    int selectedIndex;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TemplateItemHolder)holder,position);
    }

    public SelectPartTemplateListAdapter(Context context, ArrayList<TemplateItem> items) {
        super();
        this.context = context;
        this.items = items;
        screenSize = SystemUtils.getScreenSize(context);
        selectedIndex = -1;
    }

    public ArrayList<TemplateItem> getItems() {
        return items;
    }

    /**
     * The previously selected item is cleared first. selectedIndex is -1 until the first call.
     */
    public void selectItem(int position) {
        // Selecting the current position clears and then sets its flag, so it stays selected and
        // is notified twice.
        if(selectedIndex != -1){
            items.get(selectedIndex).selected = false;
            notifyItemChanged(selectedIndex);
        }
        items.get(position).selected = true;
        notifyItemChanged(position);

        selectedIndex = position;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's viewType picks the padding in createItemHolder, and with a null list the
        // count is zero, so this branch is not reached.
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

        // On a 1080-pixel screen the image decodes at 360 by 360, while its area is laid out at
        // 216 by 216.
        itemHolder.image.setResizeSize(screenSize.x / 3, screenSize.x / 3);
        itemHolder.image.setCornerRadius(SystemUtils.dpToPx(context, 4));

        itemHolder.imageArea.getLayoutParams().height = screenSize.x / 5;
        itemHolder.imageArea.getLayoutParams().width = screenSize.x / 5;

        itemHolder.image.setImageFailAndLoadingDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.select_man_default_drawable, null));

        return itemHolder;
    }

    public void bindItem(TemplateItemHolder holder,int position) {
        // Both branches set the image, name, selected state, badge, tag and listener, but only
        // templates touch the download progress.
        TemplateItem templatePosItem = items.get(position);

        // This is set before the branch, so the tip follows needsDownload for both kinds of item.
        holder.downloadTip.setVisibility(templatePosItem.needsDownload ? View.VISIBLE : View.INVISIBLE);

        if(!templatePosItem.isOriginal) {
            holder.image.setImageUrl(templatePosItem.template.getCover().getUrl());
            holder.nameText.setText(templatePosItem.template.getTitle());
            if(templatePosItem.selected){
                holder.imageArea.setSelected(true);
            }else{
                holder.imageArea.setSelected(false);
            }
            holder.newBadge.setVisibility(templatePosItem.showNotice ? View.VISIBLE : View.INVISIBLE);
            // Kind 0 with the position marks a template click.
            holder.itemView.setTag(new IndexSet(0, position));
            holder.itemView.setOnClickListener(clickListener);

            // The download state is applied only to templates that need a download, since the tip
            // was already hidden above otherwise.
            if(templatePosItem.needsDownload){
                // A non-negative progress is shown, and 0 also starts it. A negative value
                // shows pending.
                if(templatePosItem.progress >= 0){
                    if(templatePosItem.progress == 0){
                        holder.downloadTip.startProgress();
                    }
                    holder.downloadTip.setProgress(templatePosItem.progress);
                }else{
                    holder.downloadTip.showPending();
                }
            }
        }else{
            // Local entries load imagePath through a file URL built by ImageUtils, use their own
            // name and never show the badge.
            holder.image.setImageUrl(ImageUtils.toFileUrl(templatePosItem.imagePath));
            holder.newBadge.setVisibility(View.INVISIBLE);
            holder.nameText.setText(templatePosItem.name);
            if(templatePosItem.selected){
                holder.imageArea.setSelected(true);
            }else{
                holder.imageArea.setSelected(false);
            }
            // Kind 1 with the position tells the listener the click was on a local entry.
            holder.itemView.setTag(new IndexSet(1, position));
            holder.itemView.setOnClickListener(clickListener);
        }
    }
}
