/*
 * Lists ads from HomeAdPresenter in a RecyclerView below a header bar whose alpha the host
 * controls. The presenter is created once per fragment and kept across views. Each new view resets
 * its callbacks, loads ads if none are held, and builds an adapter over getAds(). Tapping an item
 * finds it by its IndexSet tag and hands it to the CarouselNavigator along with refreshTask.
 * Scrolling onto the last row asks for more ads.
 */
package com.velderex.facewin.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facewin.R;
import com.velderex.facewin.adapters.AdsNewsListAdapter;
import com.velderex.facewin.datas.CarouselItem;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.presenters.HomeAdPresenter;
import com.velderex.facewin.repository.CarouselNavigator;

public class AdNewsFragment extends BaseFragment {

    /**
     * Kept across view recreations. The adapter is built from getAds(), and clicks look items up
     * in that same list.
     */
    HomeAdPresenter adLoader;
    AdsNewsListAdapter adapter;
    LinearLayoutManager layoutManager;
    CarouselNavigator newsNavigator;
    HomeListener listener;

    @BindView(R.id.header_bar)
    View headerBar;

    @BindView(R.id.image_line)
    View imageLine;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @OnClick(R.id.home_btn)
    public void home() {
        // Ignored while the header is partly transparent; for example, an alpha of 0.5 from
        // setHeaderAlpha blocks the tap.
        if (headerBar == null || headerBar.getAlpha() < 1.0f) {
            return;
        }

        if (listener != null) {
            listener.onHome();
        }
    }

    public void setListener(HomeListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (adLoader == null) {
            adLoader = new HomeAdPresenter(getContext());
        }

        // Set again on each view creation. onAdsChanged refreshes the adapter the current view
        // built and does nothing before one exists.
        adLoader.setView(new HomeAdPresenter.HomeAdView() {
            @Override
            public void onLoadEnded() {

            }

            @Override
            public void onLoadError(String error) {
                showErrorMessage(error);
            }

            @Override
            public void onAdsChanged() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoadStarted() {

            }
        });

        return inflater.inflate(R.layout.fragment_ad_news, container, false);
    }

    @Override
    protected String getPageName() {
        return "AdNews";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with detach in onDestroyView.
        adLoader.loadIfEmpty();

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AdsNewsListAdapter(adLoader.getAds(), getContext());
        adapter.setClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (!isResumed()) {
                    return;
                }
                IndexSet index = (IndexSet) v.getTag();
                // Views carrying no tag are ignored. index.second is the item's position in
                // getAds().
                if (index == null) {
                    return;
                }

                CarouselItem news = adLoader.getAds().get(index.second);
                // newsNavigator must be set through setNewsNavigator before the first click
                // reaches this line.
                newsNavigator.handleCarouselClick(news.carousel, refreshTask);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void setScrollListenerEnabled(boolean enable) {
        if (recyclerView != null) {
            recyclerView.setNestedScrollingEnabled(enable);
            // Removing first means that enabling twice never registers the listener twice.
            recyclerView.removeOnScrollListener(scrollListener);
            if (enable) {
                recyclerView.addOnScrollListener(scrollListener);
            } else {
                recyclerView.removeOnScrollListener(scrollListener);
            }
        }
    }

    /**
     * Passed to the navigator to close the loading dialog; it does nothing while headerBar is
     * null.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (headerBar != null) {
                // Posted through headerBar so that dismissLoadingDialog() runs on the thread that owns the view.
                headerBar.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }
        }
    };

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Checked only while the scroll state is not idle. More ads are requested when findLastVisibleItemPosition()
            // equals getItemCount() minus one.
            if (newState != RecyclerView.SCROLL_STATE_IDLE && layoutManager != null) {
                // For example, with 20 items a state change while position 19 is visible calls
                // requestMore.
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    adLoader.requestMore();
                }
            }
        }
    };

    public void setHeaderAlpha(float alpha) {
        if (headerBar == null) {
            return;
        }
        headerBar.setAlpha(alpha);
        imageLine.setAlpha(1 - alpha);
    }

    public void setNewsNavigator(CarouselNavigator newsNavigator) {
        this.newsNavigator = newsNavigator;
    }

    /**
     * Calls loadAds each time the page becomes visible, while view creation only calls
     * loadIfEmpty.
     */
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            if (adLoader != null) {
                adLoader.loadAds();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adLoader != null) {
            adLoader.detach();
        }
    }

    /**
     * Implemented by the host. It is only called when the header is at full alpha.
     */
    public interface HomeListener {

        void onHome();

    }
}
