/*
 * Shows StatusMessage rows as single labels, large and black when the success flag is set and
 * small and grey otherwise. During binding each row's view is tagged with kind 0 and its position
 * and wired to the shared click listener, so the listener must be set before rows bind.
 */
package com.velderex.facewin.adapters;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.StatusMessage;

import java.util.ArrayList;

public class SelectManLetterListAdapter extends RecyclerView.Adapter {
    ArrayList<StatusMessage> items;

    Context context;

    View.OnClickListener clickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LabelHolder)holder,position);
    }

    public SelectManLetterListAdapter(Context context, ArrayList<StatusMessage> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    public ArrayList<StatusMessage> getItems() {
        return items;
    }

    public LabelHolder createItemHolder(ViewGroup parent, int viewType) {
        LabelHolder itemHolder;
        View v;
        itemHolder = null;

        v = LayoutInflater.from(context).inflate(R.layout.item_select_man_letter, parent,false);
        itemHolder = new LabelHolder(v);


        return itemHolder;
    }

    public void bindItem(LabelHolder holder,int position) {
        // position must lie inside items, or get throws.
        StatusMessage statusMessage = items.get(position);

        holder.label.setText(statusMessage.message);

        setTextStyle(holder,statusMessage.success);

        // The tag records the position at bind time and changes only when the row is bound again.
        holder.itemView.setTag(new IndexSet(0,position));
        holder.itemView.setOnClickListener(clickListener);
    }

    /**
     * setTextSize with one argument uses scaled pixels, so 18 and 12 follow the user's font size
     * setting.
     */
    protected void setTextStyle(LabelHolder holder,boolean highLight){
        if(highLight){
            holder.label.setTextSize(18);
            // Both branches set size and color, so a recycled view never keeps the other style.
            holder.label.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black, null));
        }else{
            holder.label.setTextSize(12);
            holder.label.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.c_9b9b9b, null));
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
