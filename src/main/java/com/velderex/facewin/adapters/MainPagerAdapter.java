/*
 * Supplies the pages of a ViewPager from CarouselObject items, inflating one square picture page
 * per position and tagging it with an IndexSet for the shared click listener. Each page view is
 * itself the key object returned by instantiateItem. That is why destroyItem removes it directly
 * and isViewFromObject compares by identity.
 */
package com.velderex.facewin.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.models.CarouselObject;
import com.velderex.facewin.util.SystemUtils;
import com.velderex.mdlfresco.views.MDLDraweeView;

import java.util.ArrayList;

public class MainPagerAdapter extends PagerAdapter {
	Context context;
	View.OnClickListener clickListener;
	ArrayList<CarouselObject> items;
	Point screenSize;

	public MainPagerAdapter(Context context, ArrayList<CarouselObject> items) {
		this.context = context;
		this.items = items;
		screenSize = SystemUtils.getScreenSize(context);
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View root = LayoutInflater.from(context).inflate(R.layout.item_pic, container, false);
		MDLDraweeView imageView = (MDLDraweeView)root.findViewById(R.id.image);
		imageView.setFailDrawable(ContextCompat.getDrawable(context, R.mipmap.default_carousel));
		imageView.setAutoPlay(true);
		CarouselObject item = items.get(position);
		// A new page is inflated on every call, and its picture is decoded as a square of the full
		// screen width.
		imageView.setResizeSize(screenSize.x, screenSize.x);
		if (item.getCover() != null) {
			imageView.setImageUrl(item.getCover().getUrl());
		}
		// The page must be added to the container here, because the pager does not add the
		// returned object itself.
		container.addView(root);
		root.setTag(new IndexSet(0, position));
		root.setOnClickListener(clickListener);
		return root;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
