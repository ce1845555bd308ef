/*
 * Shows gallery pictures in GridItem rows, where rowType 0 is an empty header and other types are
 * picture rows, all using QuadImageMaskHolder. Only rowType 1 is bound. Each of its cells gets a
 * local picture, an IndexSet tag with the picture's index for the click listener, and a mask shown
 * while that picture is selected. Cells past the row's options are cleared.
 */
package com.velderex.facewin.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.GridItem;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.gallery.Item;
import com.velderex.facewin.util.SystemUtils;

import java.util.ArrayList;

public class GalleryListAdapterNew extends RecyclerView.Adapter {

	Context context;
	ArrayList<GridItem> items;
	View.OnClickListener clickListener;
	Point screenSize;
	int cellSize;
	
	public GalleryListAdapterNew(Context context, ArrayList<GridItem> items) {
		this.context = context;
		screenSize = SystemUtils.getScreenSize(context);
		// The decode size is a third of the screen width, capped at 300 pixels: 1080 gives 360,
		// which is capped to 300, and 720 gives 240.
		cellSize = screenSize.x / 3;
		if (cellSize > 300) {
			cellSize = 300;
		}
		this.items = items;
	}

	@Override
	public int getItemCount() {
		if (items != null && !items.isEmpty()) {
			return items.size();
		} else {
			return 0;
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		if (items != null) {
			// The row's rowType becomes the view type, which createHolder uses to choose the
			// header or the picture layout.
			return items.get(position).rowType;
		}
		return super.getItemViewType(position);
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public QuadImageMaskHolder createHolder(ViewGroup parent, int viewType) {
		QuadImageMaskHolder holder = null;
		if (viewType == 0) {// header
			holder = new QuadImageMaskHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery_empty_header,
					parent, false));
		} else {
			View root = LayoutInflater.from(context).inflate(R.layout.item_gallery_pics_new, parent, false);
			// Picture rows are a quarter of the screen width tall, e.g. 270 pixels on a 1080-pixel
			// screen, independent of the capped decode size.
			root.getLayoutParams().height = screenSize.x / 4;
			holder = new QuadImageMaskHolder(root);
		}
		return holder;
	}

	public void bindItem(QuadImageMaskHolder holder, int position) {
		GridItem item = items.get(position);
		if (item.rowType == 1) {// image item
			Item[] options = item.options;
			for (int i = 0; i < holder.images.length; i++) {
				holder.images[i].setResizeSize(cellSize, cellSize);
				if (i < options.length) {
					holder.images[i].setImagePath(options[i].getPath());
					holder.images[i].setTag(new IndexSet(0, item.imageIndexes[i]));
					holder.images[i].setOnClickListener(clickListener);
					// The mask is set in both directions on every bind, because recycled holders
					// keep the previous row's mask state.
					if (options[i].isSelected()) {
						holder.masks[i].setVisibility(View.VISIBLE);
					} else {
						holder.masks[i].setVisibility(View.INVISIBLE);
					}
				} else {
					holder.images[i].clearImage();
					holder.images[i].setOnClickListener(null);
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
		bindItem((QuadImageMaskHolder) holder, position);
	}
}
