/*
 * Shows a list of CarouselItem rows in a RecyclerView, where each row's viewType picks a large
 * card (0), a small card (1) or a footer (2), all held by MediaViewHolder. The framework callbacks
 * only forward to createHolder and bindItem. Card rows show a cover, a title and a summary, and
 * carry an IndexSet tag for the shared click listener. The footer only toggles a progress bar and
 * a text according to the item's flags.
 */
package com.velderex.facewin.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.CarouselItem;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.models.PicObject;
import com.velderex.facewin.util.SystemUtils;

import java.util.ArrayList;

public class AdsNewsListAdapter extends RecyclerView.Adapter {
	Context context;
	Point screenSize;
	ArrayList<CarouselItem> items = new ArrayList<>();
	View.OnClickListener clickListener;

	public AdsNewsListAdapter(ArrayList<CarouselItem> items, Context context) {
		this.items = items;
		this.context = context;
		screenSize = SystemUtils.getScreenSize(context);
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The item's viewType is passed on to createHolder, which builds holders only for 0, 1 and
		// 2.
		return items.get(position).viewType;
	}

	public MediaViewHolder createHolder(ViewGroup parent, int viewType) {
		MediaViewHolder holder = null;
		if (viewType == 0) {
			holder = new MediaViewHolder(
					LayoutInflater.from(context).inflate(R.layout.item_ad_news_big, parent, false));
		} else if (viewType == 1) {
			holder = new MediaViewHolder(
					LayoutInflater.from(context).inflate(R.layout.item_ad_news_small, parent, false));
		} else if (viewType == 2){
			holder = new MediaViewHolder(
					LayoutInflater.from(context).inflate(R.layout.item_ad_news_footer, parent, false));
		}
		return holder;
	}

	public void bindItem(MediaViewHolder holder, int position) {
		CarouselItem item = items.get(position);
		if (item.viewType == 0 || item.viewType == 1) {
			// Only one card row hides its divider: position count-2 when there are more than two
			// items, else position 0. With 5 items, row 3 has no line.
			int startIndex = 0;
			if (getItemCount() > 2) {
				startIndex = getItemCount() - 2;
			}
			if (position == startIndex) {
				holder.lineView.setVisibility(View.GONE);
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
			}
			if (item.viewType == 1) {
				// Integer math runs left to right, so a 1080-pixel-wide screen gives 540 by 405
				// here, and 1080 by 599 for a large card.
				holder.imageView.setResizeSize(screenSize.x / 2, screenSize.x / 2 * 3 / 4);
			} else {
				holder.imageView.setResizeSize(screenSize.x, screenSize.x * 186 / 335);
			}
			PicObject cover = item.carousel.getCover();
			holder.imageView.setCornerRadius(SystemUtils.dpToPx(context, 2));
			if (cover != null) {
				holder.imageView.setImageUrl(cover.getUrl());
			} else {
				holder.imageView.showPlaceholder();
			}
			holder.titleView.setText(item.carousel.getTitle());
			holder.tagView.setText(item.carousel.getSummary());

			// The listener finds the tapped row through this tag, which holds the adapter position
			// as its second value.
			holder.itemView.setTag(new IndexSet(1, position));
			holder.itemView.setOnClickListener(clickListener);
		} else if (item.viewType == 2) {
			// INVISIBLE keeps the footer's space in every state; when the item is neither finished
			// nor loading, both views are hidden.
			if (item.finished) {
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.textView.setVisibility(View.VISIBLE);
			} else {
				if (item.loading) {
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.textView.setVisibility(View.INVISIBLE);
				} else {
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.textView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((MediaViewHolder) holder, position);
	}
}
