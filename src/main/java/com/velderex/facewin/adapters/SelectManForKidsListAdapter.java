/*
 * Reuses SelectManListAdapter but swaps in a kids title layout for view type 10, leaving every
 * other view type to the parent's createItemHolder.
 */
package com.velderex.facewin.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.StarItemBase;

import java.util.ArrayList;

public class SelectManForKidsListAdapter extends SelectManListAdapter {

	public SelectManForKidsListAdapter(Context context, ArrayList<StarItemBase> items) {
		super(context, items);
	}

	@Override
	public DualDescHolder createItemHolder(ViewGroup parent, int viewType) {
		if (viewType == 10) {
			return new DualDescHolder(
					LayoutInflater.from(context).inflate(R.layout.item_select_man_title_for_kids, parent, false),
					false);
		} else {
			return super.createItemHolder(parent, viewType);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every view type is built through createItemHolder, so type 10 always gets the kids title
		// layout.
		return createItemHolder(parent, viewType);
	}
}
