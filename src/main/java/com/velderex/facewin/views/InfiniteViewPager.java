/*
 * A ViewPager that wraps any adapter it is given in InfinitePagerAdapter and translates page
 * numbers. setCurrentItem maps a real page index into a virtual block 100 rounds in, leaving room
 * to swipe backward as well as forward, and getRealCurrentItem maps the current virtual position
 * back. setCurrentItemRaw passes an item through without translation.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class InfiniteViewPager extends ViewPager {
    protected InfinitePagerAdapter infiniteAdapter;

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if(adapter != null) {
            infiniteAdapter = new InfinitePagerAdapter(adapter);
            super.setAdapter(this.infiniteAdapter);
            // This calls the overriding setCurrentItem, so page 0 opens at virtual index realCount
            // * 100.
            setCurrentItem(0);//无限轮播，设置位置为头
        }else{
            super.setAdapter(null);
        }
    }

    public void setCurrentItemRaw(int item, boolean smoothScroll) {
        if(getAdapter() != null && getAdapter().getCount() == 0){
            super.setCurrentItem(item, smoothScroll);
        }else {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Example: with 4 real pages, item 6 becomes 400 + 2 = 402. With 1 page the target 100 is
        // beyond the count of 1, which ViewPager clamps to 0.
        if(getAdapter().getCount() == 0){
            super.setCurrentItem(item, smoothScroll);
        }else {
            // The item is taken modulo the real page count and shifted by the offset, so the next
            // virtual position (as key paging asks) stays within the offset's round.
            super.setCurrentItem(getOffsetAmount() + item % infiniteAdapter.getRealCount(), smoothScroll);
        }
    }

    public int getRealCurrentItem(){
        // Example: current item 402 with 4 real pages gives page 2.
        return infiniteAdapter != null ? infiniteAdapter.getRealPosition(getCurrentItem()) : getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    /**
     * Example: 5 real pages give an offset of 500, so 500 virtual pages lie behind the first real
     * page.
     */
    private int getOffsetAmount() {
        if (infiniteAdapter != null) {
            // 让无限大，永不停止的滚动
            return infiniteAdapter.getRealCount() * 100;
        } else {
            return 0;
        }
    }
}
