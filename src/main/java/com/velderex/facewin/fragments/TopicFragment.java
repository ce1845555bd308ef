/*
 * Shows one topic as a vertical list of carousel groups, with a title and pull-to-refresh. A
 * TopicPresenter holds the arguments and the loaded groups, and it survives view recreation. The
 * fragment registers itself as the presenter's TopicView in createFragmentView() and unregisters
 * in onDestroyView(); the view callbacks set the title, the adapter and the refresh spinner. On
 * view creation the fragment either asks the presenter to load or replays the title and groups the
 * presenter already holds. Item clicks read an IndexSet tag from the clicked view, find the
 * matching CarouselObject in the presenter's groups and hand it to a CarouselNavigator with
 * refreshRunnable.
 */
package com.velderex.facewin.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facewin.R;
import com.velderex.facewin.adapters.TopicAdapter;
import com.velderex.facewin.datas.CarouselGroupItem;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.models.CarouselObject;
import com.velderex.facewin.presenters.TopicPresenter;
import com.velderex.facewin.repository.Analytics;
import com.velderex.facewin.repository.CarouselNavigator;
import com.velderex.facewin.views.FacewinSwipeRefreshLayout;

import java.util.ArrayList;

public class TopicFragment extends BaseFragment implements TopicPresenter.TopicView {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    FacewinSwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.text_title)
    TextView textTitle;
    /**
     * Created once per fragment instance in createFragmentView() and kept when the view is
     * rebuilt, so loaded groups outlive the view.
     */
    TopicPresenter presenter;
    /**
     * Rebuilt in onViewCreated() for each new view.
     */
    CarouselNavigator navigator;
    TopicAdapter adapter;
    /**
     * Given to the navigator with each click. It runs dismissLoadingDialog() through the recycler view's queue and
     * does nothing while recyclerView is null.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (recyclerView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }
        }
    };
    /**
     * Clicks are ignored unless the fragment is resumed. The tag must be an IndexSet whose first
     * value picks the case. With 0, the listener opens items[0] of the group at indexSet.second.
     * With 1, it opens items[indexSet.third] of that group, but only when the group has at least
     * two items. A null tag or any other first value does nothing. Example: a tag with first=0 and
     * second=2, over three groups, opens groups.get(2).items[0].
     */
    DebouncingOnClickListener itemClickListener = new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
            if (isResumed()) {
                IndexSet indexSet = (IndexSet) v.getTag();
                if (indexSet != null && indexSet.first == 0) {
                    int index = indexSet.second;
                    ArrayList<CarouselGroupItem> groups = presenter.getItems();
                    if (index < groups.size()) {
                        CarouselGroupItem group = groups.get(index);
                        if (group.items != null && group.items.length > 0) {
                            CarouselObject carouselObject = group.items[0];
                            // Both branches log the same "topic_list_one" event after handing the
                            // object to the navigator.
                            navigator.handleCarouselClick(carouselObject, refreshRunnable);
                            Analytics.trackEvent(getContext(), "topic_list_one");
                        }
                    }
                } else if (indexSet != null && indexSet.first == 1) {
                    int index = indexSet.second;
                    ArrayList<CarouselGroupItem> groups = presenter.getItems();
                    if (index < groups.size()) {
                        CarouselGroupItem group = groups.get(index);
                        if (group.items != null && group.items.length > 1) {
                            CarouselObject carouselObject = group.items[indexSet.third];
                            navigator.handleCarouselClick(carouselObject, refreshRunnable);
                            Analytics.trackEvent(getContext(), "topic_list_one");
                        }
                    }
                }
            }
        }
    };

    /**
     * The topic id travels in the argument bundle under "topic_id", and createFragmentView()
     * passes that bundle to the presenter.
     */
    public static TopicFragment newInstance(long topicId) {
        TopicFragment topicFragment = new TopicFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("topic_id", topicId);
        topicFragment.setArguments(bundle);
        return topicFragment;
    }

    @Override
    protected String getPageName() {
        return "Topic";
    }

    @Override
    protected View createFragmentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The null check keeps one presenter, and its data, across view recreations. Arguments are
        // handed to it only when it is first built.
        if (presenter == null) {
            presenter = new TopicPresenter(getContext());
            presenter.setArguments(getArguments());
        }
        // This runs on every view creation because onDestroyView() detaches the view.
        presenter.setView(this);
        return layoutInflater.inflate(R.layout.fragment_topic, viewGroup, false);
    }

    @Override
    @OnClick(R.id.image_back)
    public void back() {
        super.back();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        navigator = new CarouselNavigator(this, "Topic");
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.c_faa7a6));
        // A pull always asks the presenter to reload. The null check covers a refresh that fires
        // before a presenter exists.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (presenter != null) {
                    presenter.loadTopic();
                }
            }
        });
        // Load fresh data when nothing is cached, otherwise show what the presenter already holds.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // isRemoving() and presenter are checked when the post runs, not when it is queued.
                if (!isRemoving() && presenter != null) {
                    if (presenter.isEmptyState()) {
                        presenter.loadTopic();
                    } else {
                        showTitle(presenter.getTitle());
                        onItemsLoaded(presenter.getItems());
                    }
                }
            }
        });
    }

    /**
     * Does nothing while textTitle is null, so a title that arrives with no bound view is dropped.
     */
    @Override
    public void showTitle(String title) {
        if (textTitle != null) {
            textTitle.setText(title);
        }
    }

    /**
     * The presenter is detached before super.onDestroyView(), so it keeps no link to this view.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.setView(null);
        }
        super.onDestroyView();
    }

    /**
     * A new adapter is built on every call and shares the same click listener. Nothing happens
     * while getContext() is null.
     */
    @Override
    public void onItemsLoaded(ArrayList<CarouselGroupItem> groups) {
        if (getContext() != null) {
            adapter = new TopicAdapter(getContext(), groups);
            adapter.setClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onLoadStarted() {
        // The spinner calls are skipped while swipeRefreshLayout is null, so load callbacks that
        // arrive with no view do nothing.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onLoadEnded() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Shows the given text through showErrorMessage() and changes no state of the list.
     */
    @Override
    public void onLoadError(String toast) {
        showErrorMessage(toast);
    }
}
