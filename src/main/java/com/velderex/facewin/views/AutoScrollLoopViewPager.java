/*
 * Adds timed auto-advance to InfiniteViewPager. Handler message 1 fires every intervalTime
 * milliseconds (5000 by default), moves one item forward through setCurrentItemRaw, and
 * reschedules itself. The scrolling flag keeps startAutoScroll from queuing a second loop.
 * Attaching, window visibility, and drag or idle page states start or stop the loop, and starts
 * also depend on autoScroll. Every page change listener is wrapped in PageChangeDelegate, which
 * forwards events and maps selected positions through infiniteAdapter.getRealPosition.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class AutoScrollLoopViewPager extends InfiniteViewPager {
    private long intervalTime = 5 * 1000;
    /**
     * Built with only a Callback, this handler runs on the Looper of the thread that creates the
     * view. Returning false lets the Handler's own handleMessage run afterwards.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Acts only on message 1 and only when infiniteAdapter is set and its getCount() exceeds 1. At the last
            // index nothing moves, but the next tick is still scheduled.
            if (msg.what == 1 && AutoScrollLoopViewPager.this.infiniteAdapter != null && AutoScrollLoopViewPager.this.infiniteAdapter.getCount() > 1) {
                int nextItem = AutoScrollLoopViewPager.this.getCurrentItem();
                if (nextItem < AutoScrollLoopViewPager.this.infiniteAdapter.getCount() - 1) {
                    AutoScrollLoopViewPager.this.setCurrentItemRaw(nextItem + 1, true);
                }
                // Removing pending messages before posting keeps at most one tick queued.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, intervalTime);
            }
            return false;
        }
    });

    private boolean autoScroll = true;
    private boolean scrolling = false;

    public AutoScrollLoopViewPager(Context context) {
        super(context);
        // Installs a PageChangeDelegate even when no listener is given, so drag and idle handling
        // still stops and restarts the loop.
        setOnPageChangeListener(null);
    }

    public AutoScrollLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPageChangeListener(null);
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    /**
     * A tick that is already queued keeps its old delay, and the new value applies from the next
     * reschedule.
     */
    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    /**
     * Returns the adapter wrapped by infiniteAdapter, or null when no infiniteAdapter is set.
     */
    public PagerAdapter getRealAdapter() {
        if (infiniteAdapter != null)
            return infiniteAdapter.getDelegate();
        else
            return null;
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        super.setOnPageChangeListener(new PageChangeDelegate(listener));
    }

    /**
     * The first advance comes a full interval after the call, not at once.
     */
    public void startAutoScroll() {
        if (!scrolling) {
            scrolling = true;
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, intervalTime);
        }
    }

    /**
     * Clearing the flag lets a later startAutoScroll schedule again.
     */
    public void stopAutoScroll() {
        scrolling = false;
        handler.removeMessages(1);
    }

    /**
     * Only affects later start triggers and does not stop a loop that is already running.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // GONE and INVISIBLE stop the loop, and any other visibility restarts it if autoScroll is
        // set.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            stopAutoScroll();
        } else {
            if (autoScroll) {
                startAutoScroll();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    /**
     * Receives every listener passed to setOnPageChangeListener. The wrapped listener may be null.
     */
    private class PageChangeDelegate implements ViewPager.OnPageChangeListener {

        private ViewPager.OnPageChangeListener delegate;

        public PageChangeDelegate(ViewPager.OnPageChangeListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegate != null) {
                delegate.onPageScrollStateChanged(state);
            }
            // Idle restarts the loop when autoScroll is set, and dragging stops it. Other states
            // leave the timer alone.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (autoScroll) {
                    startAutoScroll();
                }
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                stopAutoScroll();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (delegate != null) {
                delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

        }

        @Override
        public void onPageSelected(int position) {
            if (delegate != null) {
                if (infiniteAdapter != null) {
                    // When infiniteAdapter is set, the position passes through getRealPosition before the listener sees
                    // it.
                    delegate.onPageSelected(infiniteAdapter.getRealPosition(position));
                } else {
                    delegate.onPageSelected(position);
                }
            }
        }
    }

}
