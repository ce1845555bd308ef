/*
 * Shows star titles in a RecyclerView and keeps at most one row marked as selected. The adapter
 * stores the caller's list itself, so the showNotice flags that selectPosition changes are on the
 * caller's items too. bindItem turns each flag into the title's selected state. It tags every row
 * with an IndexSet that carries its position and gives it the shared click listener, so a click
 * handler can find the row and pass its index back to selectPosition.
 */
package com.velderex.facewin.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.SingleStarItem;
import com.velderex.facewin.datas.models.StarObject;
import com.velderex.facewin.util.SystemUtils;

import java.util.ArrayList;

public class SelectManTemplateNameListAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<SingleStarItem> items;
    View.OnClickListener clickListener;
    /**
     * -1 means no row is selected. selectPosition keeps this in step with the items' showNotice
     * flags.
     */
    int selectedPosition = -1;

    public SelectManTemplateNameListAdapter(Context context, ArrayList<SingleStarItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public SingleStarItem getItem(int position) {
        return items.get(position);
    }

    // Clears the previous selection, marks the new one and refreshes both rows
    public void selectPosition(int position) {
        if (selectedPosition == position) {
            return;
        }
        // Only an existing selection is cleared; at -1 there is no previous row to reset.
        if (selectedPosition != -1 && selectedPosition != position) {
            SingleStarItem pre = items.get(selectedPosition);
            pre.showNotice = false;
        }
        SingleStarItem now = items.get(position);
        now.showNotice = true;
        // Both rows are rebound so bindItem redraws them. For example, moving from row 3 to row 5
        // clears item 3, marks item 5, refreshes rows 3 and 5, and then stores 5.
        notifyItemChanged(selectedPosition);
        notifyItemChanged(position);
        selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items != null ? items.get(position).viewType : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds every row through createHolder,
        // whatever its view type.
        bindItem((NameViewHolder) holder, position);
    }

    public NameViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_man_template_name, parent, false);
        // Rows of view type 2 get an extra 15dp of right padding, and all other types keep the
        // layout's own padding.
        if (viewType == 2) {
            view.setPadding(0, 0, SystemUtils.dpToPx(context, 15.0F), 0);
        }
        return new NameViewHolder(view);
    }

    public void bindItem(NameViewHolder holder, int position) {
        SingleStarItem item = items.get(position);
        StarObject star = item.star;
        holder.nameView.setText(star.getTitle());
        holder.nameView.setSelected(item.showNotice);
        // The tag records the position at bind time, so it stays correct only while rows are
        // rebound after items move.
        holder.itemView.setTag(new IndexSet(2, position));
        // The listener is read when the row binds, so it must be set before binding or those rows
        // keep null.
        holder.itemView.setOnClickListener(clickListener);
    }
}
