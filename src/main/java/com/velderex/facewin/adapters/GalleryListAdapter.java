/*
 * Lays out gallery pictures three to a row, with one MultiGridItem and one TripleImageHolder per
 * row. The row's cellTypes make each cell a local picture, a camera cell (enabled or disabled) or
 * an empty cell. Every filled cell is tagged with an IndexSet, so the shared click listener can
 * tell a picture index from the camera.
 */
package com.velderex.facewin.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.MultiGridItem;
import com.velderex.facewin.datas.gallery.Item;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.util.SystemUtils;

import java.util.ArrayList;

public class GalleryListAdapter extends RecyclerView.Adapter {

	Context context;
	ArrayList<MultiGridItem> items;
	View.OnClickListener clickListener;
	Point screenSize;
	int cellSize;
	
	public GalleryListAdapter(Context context, ArrayList<MultiGridItem> items) {
		this.context = context;
		screenSize = SystemUtils.getScreenSize(context);
		// Cells are square and a third of the screen width, e.g. 360 pixels on a 1080-pixel
		// screen. Row height uses the same value.
		cellSize = screenSize.x / 3;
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
	
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public TripleImageHolder createHolder(ViewGroup parent, int viewType) {
		View root = LayoutInflater.from(context).inflate(R.layout.item_gallery_pics, parent, false);
		root.getLayoutParams().height = cellSize;
		return new TripleImageHolder(root);
	}

	public void bindItem(TripleImageHolder holder, int position) {
		MultiGridItem item = items.get(position);
		Item[] options = item.options;
		for (int i = 0; i < holder.images.length; i++) {
			holder.images[i].setResizeSize(cellSize, cellSize);
			// cellTypes and imageIndexes are read at the same index as options, so each must be at
			// least as long as options.
			if (i < options.length) {
				if(item.cellTypes[i] == 1) {
					holder.images[i].setImageUrl(ImageUtils.toFileUrl(options[i].getPath()));
					holder.images[i].setTag(new IndexSet(0, item.imageIndexes[i]));
				} else if(item.cellTypes[i] == 0 || item.cellTypes[i] == 2) {// take photo, disabled or not
					holder.images[i].setImgResource(item.cellTypes[i] == 2 ? R.mipmap.photo_camera_disable : R.mipmap.photo_camera);
					// The camera cell carries no picture index, hence -1.
					holder.images[i].setTag(new IndexSet(2, -1));
				}
				
				holder.images[i].setOnClickListener(clickListener);
			} else {
				// A recycled holder may still show a picture from an earlier row, so unused cells
				// are cleared and made unclickable.
				holder.images[i].clearImage();
				holder.images[i].setOnClickListener(null);
			}
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((TripleImageHolder) holder, position);
	}
}
