/*
 * Wraps a PagerAdapter so a ViewPager can swipe through its pages in a loop. When the delegate has
 * more than one page it reports Integer.MAX_VALUE pages, and getRealPosition maps each virtual
 * position back with a modulo for instantiateItem, destroyItem and getPageTitle. The remaining
 * calls, observer registration included, go to the delegate unchanged, so its change notifications
 * reach observers registered through this wrapper. A null delegate behaves as an empty adapter.
 */
package com.velderex.facewin.views;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class InfinitePagerAdapter extends PagerAdapter {
    private PagerAdapter delegate;

    public InfinitePagerAdapter(PagerAdapter delegate) {
        this.delegate = delegate;
    }

    /**
     * @return {@link Integer#MAX_VALUE} on dataSets > 1, and dataSet count otherwise
     */
    @Override
    public int getCount() {
        int dataSetSize = getRealCount();
        // Example: 0 pages give 0 and 1 page gives 1, so a single page does not loop, while 3
        // pages give Integer.MAX_VALUE.
        return dataSetSize == 0 || dataSetSize == 1 ? dataSetSize : Integer.MAX_VALUE;
    }

    public int getRealCount(){
        // A null delegate counts as empty.
        return delegate != null ? delegate.getCount() : 0;
    }

    public PagerAdapter getDelegate(){
        return delegate;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 real pages, virtual position 301 maps to page 1.
        int virtualPosition = getRealPosition(position);
        logDebug("instantiateItem: real position: " + position);
        logDebug("instantiateItem: virtual position: " + virtualPosition);
        return delegate != null ? delegate.instantiateItem(container, virtualPosition) : null;
    }

    public int getRealPosition(int position){
        // An empty delegate returns the position unchanged, which also avoids a modulo by zero.
        return getRealCount() != 0 ? position % getRealCount() : position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int virtualPosition = getRealPosition(position);
        logDebug("destroyItem: real position: " + position);
        logDebug("destroyItem: virtual position: " + virtualPosition);
        if (delegate != null) {
            // Passes the real position, the same one instantiateItem used to create the object.
            delegate.destroyItem(container, virtualPosition, object);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (delegate != null) {
            delegate.finishUpdate(container);
        } else {
            super.finishUpdate(container);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return delegate != null ? delegate.isViewFromObject(view, o) : false;
    }

    @Override
    public void restoreState(Parcelable bundle, ClassLoader classLoader) {
        if (delegate != null) {
            delegate.restoreState(bundle, classLoader);
        } else {
            super.restoreState(bundle, classLoader);
        }
    }

    @Override
    public Parcelable saveState() {
        return delegate != null ? delegate.saveState() : super.saveState();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (delegate != null) {
            delegate.startUpdate(container);
        } else {
            super.startUpdate(container);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int virtualPosition = getRealPosition(position);
        return delegate != null ? delegate.getPageTitle(virtualPosition) : super.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        return delegate != null ? delegate.getPageWidth(position) : super.getPageWidth(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (delegate != null) {
            delegate.setPrimaryItem(container, position, object);
        } else {
            super.setPrimaryItem(container, position, object);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (delegate != null) {
            delegate.unregisterDataSetObserver(observer);
        } else {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (delegate != null) {
            // Observers sit on the delegate, so notifyDataSetChanged on it makes the pager
            // recompute getCount through this wrapper.
            delegate.registerDataSetObserver(observer);
        } else {
            super.registerDataSetObserver(observer);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return delegate != null ? delegate.getItemPosition(object) : super.getItemPosition(object);
    }

    // Logging is disabled
    private void logDebug(String message) {
    }

}
