package com.velderex.facewin.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * base view holder for {@link RecyclerView} adapters
 *
 */
class BaseViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Package-private base that adds nothing beyond the RecyclerView.ViewHolder constructor.
	 */
	public BaseViewHolder(View itemView) {
		super(itemView);
	}
}
