/*
 * Stand-in for okhttputils 2.6.x (com.zhy:okhttputils) Callback: the steps RequestCall runs for
 * an async request (parse on the network thread, the rest on the main thread).
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /**
     * Download progress, 0..1 of total bytes; main thread.
     */
    public void inProgress(float progress, long total, int id) {
    }

    /**
     * Runs on OkHttp's thread for a 2xx answer; an exception goes to onError.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
