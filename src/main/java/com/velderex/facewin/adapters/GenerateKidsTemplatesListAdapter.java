/*
 * Shows SingleStarItem template cards, each with a cover, a title, a selected state and a badge
 * driven by showNotice. selectItem keeps at most one item selected by tracking its position in
 * selectedPosition and rebinding both the old and the new row. It also clears the new item's
 * badge. View types only change the padding of the card's root, and clicks reach the shared
 * listener with an IndexSet holding the position.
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
import com.velderex.facewin.datas.SingleStarItem;
import com.velderex.facewin.util.SystemUtils;

import java.util.ArrayList;

public class GenerateKidsTemplatesListAdapter extends RecyclerView.Adapter {
	Context context;
	Point screenSize;
	/**
	 * -1 means nothing has been selected through selectItem yet.
	 */
	int selectedPosition = -1;
	ArrayList<SingleStarItem> items;
	View.OnClickListener clickListener;

	public GenerateKidsTemplatesListAdapter(Context context, ArrayList<SingleStarItem> items) {
		this.context = context;
		this.items = items;
		screenSize = SystemUtils.getScreenSize(context);
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getItemCount() {
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	public void selectItem(int position) {
		// The previous row is cleared first, so selecting the same position again still leaves it
		// selected.
		if (selectedPosition != -1) {
			items.get(selectedPosition).selected = false;
			notifyItemChanged(selectedPosition);
		}

		items.get(position).selected = true;
		items.get(position).showNotice = false;
		notifyItemChanged(position);
		selectedPosition = position;
	}

	@Override
	public int getItemViewType(int position) {
		if (items != null) {
			return items.get(position).viewType;
		} else {
			return super.getItemViewType(position);
		}
	}

	public NamedItemHolder createHolder(ViewGroup parent, int viewType) {
		View root = LayoutInflater.from(context).inflate(R.layout.item_generate_kids_template, parent, false);
		// Type 0 gets 14dp of left padding and type 2 gets the same on the right; other types get
		// none.
		if (viewType == 0) {
			root.setPadding(SystemUtils.dpToPx(context, 14), 0, 0, 0);
		} else if (viewType == 2) {
			root.setPadding(0, 0, SystemUtils.dpToPx(context, 14), 0);
		}
		NamedItemHolder holder = new NamedItemHolder(root);
		// On a 1080-pixel screen the cell is 540 by 405 and the picture is decoded at 360 by 270.
		int cellWidth = screenSize.x / 2;
		int cellHeight = cellWidth * 3 / 4;
		int picWidth = screenSize.x / 3;
		int picHeight = picWidth * 3 / 4;
		holder.image.setResizeSize(picWidth, picHeight);
		holder.image.setCornerRadius(SystemUtils.dpToPx(context, 4));
		holder.relativeAll.getLayoutParams().width = cellWidth;
		holder.relativeAll.getLayoutParams().height = cellHeight;

		// This drawable is shown while the cover loads and when it fails.
		holder.image.setImageFailAndLoadingDrawable(ResourcesCompat.getDrawable(context.getResources(),
                R.drawable.select_man_default_drawable, null));
		return holder;
	}

	public void bindItem(NamedItemHolder holder, int position) {
		SingleStarItem item = items.get(position);
		holder.image.setImageUrl(item.star.getCover().getUrl());
		holder.nameText.setText(item.star.getTitle());
		holder.imageArea.setSelected(item.selected);
		holder.newBadge.setVisibility(item.showNotice ? View.VISIBLE : View.INVISIBLE);

		holder.itemView.setTag(new IndexSet(0, position));
		holder.itemView.setOnClickListener(clickListener);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((NamedItemHolder) holder, position);
	}
}
