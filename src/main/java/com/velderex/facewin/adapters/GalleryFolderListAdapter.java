/*
 * Lists gallery folders as Section rows, each showing a cover image read from a local path, the
 * folder name, its image count and a selected state taken from the section. All rows use one
 * layout and NameViewHolder. Taps go to the listener set by setClickListener, with an IndexSet tag
 * holding the row position.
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
import com.velderex.facewin.datas.gallery.Section;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.util.SystemUtils;

import java.util.ArrayList;

public class GalleryFolderListAdapter extends RecyclerView.Adapter {

	Context context;
	ArrayList<Section> sections;
	View.OnClickListener clickListener;
	Point screenSize;
	
	public GalleryFolderListAdapter(Context context, ArrayList<Section> sections) {
		this.context = context;
		this.sections = sections;
		screenSize = SystemUtils.getScreenSize(context);
	}
	
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getItemCount() {
		// A null section list shows as an empty list rather than failing.
		if (sections != null) {
			return sections.size();
		} else {
			return 0;
		}
	}

	public NameViewHolder createHolder(ViewGroup parent, int viewType) {
		return new NameViewHolder(
				LayoutInflater.from(context).inflate(R.layout.item_gallery_folder, parent, false));
	}
	
	public void bindItem(NameViewHolder holder, int position) {
		Section section = sections.get(position);
		// The cover is decoded as a square a third of the screen width wide, e.g. 360 by 360 on a
		// 1080-pixel screen.
		holder.imageView.setResizeSize(screenSize.x / 3, screenSize.x / 3);
		holder.imageView.setImageUrl(ImageUtils.toFileUrl(section.getCoverPath()));
		holder.nameView.setText(section.getFolderName());
		holder.numView.setText(context.getString(R.string.gallery_folder_num, section.getImageCount()));
		// Selection state comes from the Section itself, so a change shows only after the row is
		// bound again.
		holder.itemView
				.setSelected(section.isSelected());
		holder.itemView.setTag(new IndexSet(1, position));
		holder.itemView.setOnClickListener(clickListener);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((NameViewHolder) holder, position);
	}
}
