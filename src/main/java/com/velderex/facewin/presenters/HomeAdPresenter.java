/*
 * Keeps the list of home-screen carousel entries and pages more of them in from the server.
 * loadAds rebuilds the list from the cached first page and ends it with one load-more entry.
 * requestMore then starts a background LoadAdTask, and appendAds inserts that task's result just
 * before the load-more entry. The task flags that entry as loading while it runs and reports
 * changes and errors to the view that setView installs and detach drops. endReached and the task's
 * active flag stop further requests once a page comes back empty, or while one is still in flight.
 */
package com.velderex.facewin.presenters;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.CarouselItem;
import com.velderex.facewin.datas.models.CarouselObject;
import com.velderex.facewin.datas.responses.HomeAdContentResponse;
import com.velderex.facewin.repository.RemoteApi;
import com.velderex.facewin.repository.ResponseCache;

import java.util.ArrayList;

public class HomeAdPresenter {

    public interface HomeAdView extends LoadCallback {
        void onAdsChanged();
    }

    /**
     * Content entries followed, once filled, by one load-more entry; appendAds, fetchAds and the
     * loading helpers all rely on that last position.
     */
    ArrayList<CarouselItem> ads = new ArrayList<>();
    HomeAdView view;
    LoadAdTask loadTask;
    /**
     * Set when a page comes back with no entries; only loadAds resets it, so requestMore does
     * nothing after that.
     */
    boolean endReached = false;
    public Context appContext;

    public HomeAdPresenter(Context context) {
        appContext = context.getApplicationContext();
    }

    public ArrayList<CarouselItem> getAds() {
        return ads;
    }

    public void setView(HomeAdView view) {
        this.view = view;
    }

    public void loadIfEmpty() {
        if (ads.isEmpty()) {
            loadAds();
        }
    }

    public void loadAds() {
        ads.clear();
        endReached = false;
        // Only the cached response is read here, so with no cache or a failed one the list stays
        // empty and the view is not told.
        HomeAdContentResponse response = ResponseCache.getHomeAd();
        if (response != null && response.isOk()) {
            ArrayList<CarouselObject> items = response.getObj().getListData();
            if (items != null) {
                CarouselItem item;
                int count = items.size();
                for (int i = 0; i < count; i++) {
                    CarouselObject object = items.get(i);
                    item = new CarouselItem();
                    // the first entry gets view type 0, all following ones type 1
                    item.viewType = (i == 0) ? 0 : 1;
                    item.carousel = object;
                    item.loading = false;
                    ads.add(item);
                }
                // An empty first page adds no load-more entry and sends no change notice.
                if (count > 0) {
                    // view type 2 marks the trailing load-more item
                    item = new CarouselItem();
                    item.viewType = 2;
                    item.loading = false;
                    item.finished = false;
                    ads.add(item);
                    if (view != null) {
                        view.onAdsChanged();
                    }
                }
            }
        }
    }

    /**
     * Runs with the task's OK result. An empty page ends paging and marks the last entry, the
     * load-more one, as finished. A non-empty page is placed ahead of that entry: the entry is
     * taken off the end, the new type-1 entries are added, and the entry is put back.
     */
    protected void appendAds(HomeAdContentResponse response) {
        ArrayList<CarouselObject> items = response.getObj().getListData();
        if (items != null) {
            if (items.isEmpty()) {
                endReached = true;
                if (ads.size() > 0) {
                    ads.get(ads.size() - 1).finished = true;
                }
            } else {
                // Assumes the list still ends with the load-more entry that loadAds added.
                CarouselItem loadingItem = ads.remove(ads.size() - 1);
                CarouselItem item;
                for (CarouselObject object : items) {
                    item = new CarouselItem();
                    item.viewType = 1;
                    item.carousel = object;
                    item.loading = false;
                    ads.add(item);
                }
                ads.add(loadingItem);
            }
        }
    }

    /**
     * Cancelling stops the task from reaching onPostExecute, so no result is applied afterwards;
     * ads and endReached are kept.
     */
    public void detach() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        view = null;
    }

    public void requestMore() {
        // A new task starts only while more pages may exist and no earlier task is still running;
        // active drops to false when a task finishes or is cancelled.
        if (!endReached && (loadTask == null || !loadTask.active)) {
            loadTask = new LoadAdTask();
            // executeParallel runs the task on AsyncTask's thread pool instead of the default
            // serial executor.
            AsyncTaskCompat.executeParallel(loadTask);
        }
    }

    /**
     * Touches the last entry only if it is the load-more one, so calling it before loadAds has
     * filled the list does nothing.
     */
    protected void showLoadingItem() {
        if (!ads.isEmpty()) {
            CarouselItem item = ads.get(ads.size() - 1);
            if (item.viewType == 2) {
                item.loading = true;
            }
        }
    }

    protected void hideLoadingItem() {
        if (!ads.isEmpty()) {
            CarouselItem item = ads.get(ads.size() - 1);
            if (item.viewType == 2) {
                item.loading = false;
            }
        }
    }

    class LoadAdTask extends AsyncTask<Void, Void, HomeAdContentResponse> {
        /**
         * True from creation until handleResult or onCancelled runs; requestMore checks it to
         * avoid overlapping loads.
         */
        boolean active = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingItem();
            if (view != null) {
                view.onAdsChanged();
            }
        }

        protected HomeAdContentResponse fetchAds(Void... params) {
            // offset leaves out the trailing load-more item
            int lastPos = ads.size() - 1;
            return RemoteApi.fetchHomeAd(appContext, lastPos, true);
        }

        @Override
        protected HomeAdContentResponse doInBackground(Void... params) {
            return fetchAds(params);
        }

        /**
         * Every outcome clears the loading flag and sends one change notice. A null response
         * reports the generic network error string, a non-OK one reports the server message, and
         * only an OK one appends entries.
         */
        protected void handleResult(HomeAdContentResponse response) {
            super.onPostExecute(response);
            if (response == null) {
                if (view != null) {
                    view.onLoadError(appContext.getString(R.string.net_load_error));
                }
                hideLoadingItem();
            } else if (response.isOk()) {
                appendAds(response);
                hideLoadingItem();
            } else {
                if (view != null) {
                    view.onLoadError(response.getMessage());
                }
                hideLoadingItem();
            }
            if (view != null) {
                view.onAdsChanged();
            }
            active = false;
        }

        @Override
        protected void onPostExecute(HomeAdContentResponse response) {
            handleResult(response);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            active = false;
        }
    }
}
