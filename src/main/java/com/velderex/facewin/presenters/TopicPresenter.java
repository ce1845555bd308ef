/*
 * Loads one topic by id from the server and turns its plugins into a list of carousel groups for a
 * view. setArguments must supply the id before loadTopic is called. loadTopic sends an HTTP GET
 * with device headers and parses the body into a TopicResponse through JsonCallback. Both the
 * error and response paths rebuild items through applyResponse and hand the same list to the view;
 * when there is nothing to show, the list holds a single type-0 group. The last topic received
 * backs getTitle and isEmptyState.
 */
package com.velderex.facewin.presenters;

import android.content.Context;
import android.os.Bundle;

import com.velderex.facewin.api.ApiEndpoints;
import com.velderex.facewin.datas.CarouselGroupItem;
import com.velderex.facewin.datas.JsonCallback;
import com.velderex.facewin.datas.models.CarouselObject;
import com.velderex.facewin.datas.models.PluginObject;
import com.velderex.facewin.datas.models.TopicContentObject;
import com.velderex.facewin.datas.responses.TopicResponse;
import com.velderex.facewin.util.DeviceInfo;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;

public class TopicPresenter {

    public interface TopicView extends ListCallback<CarouselGroupItem> {
        void showTitle(String title);
    }

    Context appContext;
    Bundle arguments;
    TopicContentObject topic;
    /**
     * Starts true and changes only when applyResponse gets a non-null response, so errors leave
     * the earlier value in place.
     */
    boolean isEmpty = true;
    TopicView view;

    /**
     * Rebuilt in place by applyResponse; the same list object is passed to the view each time.
     */
    ArrayList<CarouselGroupItem> items = new ArrayList<>();

    public TopicPresenter(Context context) {
        appContext = context.getApplicationContext();
    }

    public void setView(TopicView view) {
        this.view = view;
    }

    public boolean isEmptyState() {
        return isEmpty;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public ArrayList<CarouselGroupItem> getItems() {
        return items;
    }

    /**
     * Returns an empty string until a topic has been received.
     */
    public String getTitle() {
        return topic == null ? "" : topic.getTitle();
    }

    /**
     * Each plugin becomes one group whose view type is the plugin's type and whose items are its
     * contents copied into an array; for example, two plugins give two groups. A missing topic or
     * an empty plugin list gives one type-0 group instead, and a null response leaves topic and
     * isEmpty untouched.
     */
    public void applyResponse(TopicResponse response) {
        items.clear();
        // view type 0 is used whenever there is no content to show
        if (response == null) {
            CarouselGroupItem item = new CarouselGroupItem(0);
            items.add(item);
        } else {
            topic = response.getObj();
            isEmpty = topic == null;
            if (topic != null) {
                ArrayList<PluginObject> plugins = topic.getPlugins();
                if (plugins != null && !plugins.isEmpty()) {
                    for (PluginObject plugin : plugins) {
                        ArrayList<CarouselObject> contents = plugin.getContents();
                        CarouselObject[] contentArray = new CarouselObject[contents.size()];
                        contents.toArray(contentArray);
                        CarouselGroupItem item = new CarouselGroupItem(plugin.getType(), contentArray);
                        items.add(item);
                    }
                } else {
                    CarouselGroupItem item = new CarouselGroupItem(0);
                    items.add(item);
                }
            } else {
                CarouselGroupItem item = new CarouselGroupItem(0);
                items.add(item);
            }
        }
    }

    public void loadTopic() {
        if (arguments != null) {
            // An absent topic_id falls back to 0; without arguments no request is made and the
            // view hears nothing.
            long topicId = arguments.getLong("topic_id", 0);
            if (view != null) {
                view.onLoadStarted();
            }
            OkHttpUtils.get()
                    .url(ApiEndpoints.getTopicUrl(topicId))
                    .headers(DeviceInfo.getHeaderMap(appContext))
                    .build()
                    .execute(new JsonCallback<TopicResponse>(TopicResponse.class) {
                        // On failure the view gets the load-ended call and the single-group list
                        // but no error message. With no view attached, items is not rebuilt at
                        // all.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (view != null) {
                                view.onLoadEnded();
                                applyResponse(null);
                                view.onItemsLoaded(items);
                            }
                        }

                        @Override
                        public void onResponse(TopicResponse response, int id) {
                            handleResponse(response, id);
                        }

                        // The view hears onLoadEnded first, then the title, then the items. A
                        // non-OK response still delivers the single-group list before passing on
                        // the server message as an error. Without a view, items is not rebuilt.
                        public void handleResponse(TopicResponse response, int id) {
                            if (view != null) {
                                view.onLoadEnded();
                                if (response.isOk()) {
                                    applyResponse(response);
                                    if (topic != null) {
                                        String title = topic.getTitle();
                                        view.showTitle(title);
                                    }
                                    view.onItemsLoaded(items);
                                } else {
                                    applyResponse(null);
                                    view.onItemsLoaded(items);
                                    view.onLoadError(response.getMessage());
                                }
                            }
                        }
                    });
        }
    }
}
