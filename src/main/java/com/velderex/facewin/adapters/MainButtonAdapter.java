/*
 * Binds ButtonItem rows to LegacyItemHolder cards, each with a cover image and a per-type fallback
 * picture, a new badge, a title and a summary. The view type comes from position alone, so only
 * the first and last cards get the edge padding that createHolder applies. Taps are caught on the
 * card background, not the whole row, and reach the shared listener with an IndexSet holding the
 * position.
 */
package com.velderex.facewin.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.velderex.facewin.R;
import com.velderex.facewin.datas.ButtonItem;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.models.BtnObject;
import com.velderex.facewin.datas.models.PicObject;
import com.velderex.facewin.util.SystemUtils;

import java.util.ArrayList;

@Deprecated
public class MainButtonAdapter extends RecyclerView.Adapter {

	Context context;
	ArrayList<ButtonItem> items;
	View.OnClickListener clickListener;
	protected Point screenSize;

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// With a single item, position 0 is also the last one but gets type 0, because that check
		// comes first.
		if (position == 0) {
			return 0;
		} else if (position == getItemCount() - 1) {
			return 2;
		} else {
			return 1;
		}
	}

	public LegacyItemHolder createHolder(ViewGroup parent, int viewType) {
		View root = LayoutInflater.from(context).inflate(R.layout.item_main_btn, parent, false);
		if (viewType == 0) {
			root.setPadding(SystemUtils.dpToPx(context, 10), 0, 0, 0);
		} else if (viewType == 2) {
			root.setPadding(0, 0, SystemUtils.dpToPx(context, 10), 0);
		}
		// On a 1080-pixel screen, 1080/2.7 rounds to 400, so the background and the button are 400
		// by 640.
		int bgWidth = Math.round(screenSize.x / 2.7f);
		int bgHeight = bgWidth * 16 / 10;
		LegacyItemHolder holder = new LegacyItemHolder(root);
		holder.image.setResizeSize(screenSize.x / 3, screenSize.x / 4);
		holder.buttonBackground.getLayoutParams().width = bgWidth;
		holder.buttonBackground.getLayoutParams().height = bgHeight;
		holder.button.getLayoutParams().width = bgWidth;
		holder.button.getLayoutParams().height = bgHeight;

		return holder;
	}

	public void bindItem(LegacyItemHolder holder, int position) {
		ButtonItem item = items.get(position);
		BtnObject btn = item.button;
		PicObject pic = btn.getCover();
		// Button types 1 to 5 each have a fallback picture for a failed load; any other type shows
		// the placeholder.
		switch (btn.getButtonType()) {
		case 1:
			holder.image.setFailDrawable(ContextCompat.getDrawable(context, R.mipmap.default_btn_star));
			break;
		case 2:
			holder.image.setFailDrawable(ContextCompat.getDrawable(context, R.mipmap.default_btn_part));
			break;
		case 3:
			holder.image.setFailDrawable(ContextCompat.getDrawable(context, R.mipmap.default_btn_hair));
			break;
		case 4:
			holder.image.setFailDrawable(ContextCompat.getDrawable(context, R.mipmap.default_btn_style));
			break;
		case 5:
			holder.image.setFailDrawable(ContextCompat.getDrawable(context, R.mipmap.default_btn_kids));
			break;
		default:
			holder.image.showPlaceholder();
			break;
		}
		if (pic != null) {
			// Fresco's corner order is top-left, top-right, bottom-right, bottom-left, so only the
			// top corners get the 4dp radius.
			holder.image.loadUrl(pic.getUrl(), RoundingParams.fromCornersRadii(
					SystemUtils.dpToPx(context, 4),
					SystemUtils.dpToPx(context, 4), 0.0F, 0.0F));
		} else {
			holder.image.showPlaceholder();
		}
		holder.newBadge.setVisibility(item.showNotice ? View.VISIBLE : View.INVISIBLE);
		holder.nameText.setText(btn.getTitle());
		holder.descText.setText(btn.getSummary());
		
		// The tag and listener sit on buttonBackground, so taps elsewhere in the row are not
		// reported.
		holder.buttonBackground.setTag(new IndexSet(0, position));
		holder.buttonBackground.setOnClickListener(clickListener);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((LegacyItemHolder) holder, position);
	}
}
