/*
 * Stand-in for okhttputils 2.6.x (com.zhy:okhttputils) RequestCall: one built request, run
 * synchronously (execute()) or enqueued with its Callback steps delivered on the main thread.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    /**
     * The builders here take no request id, so every callback gets the library's default 0.
     */
    private static final int ID = 0;

    private final Request request;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    private Call buildCall() {
        call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        return call;
    }

    /**
     * Blocking; the caller reads and closes the response.
     */
    public Response execute() throws IOException {
        return buildCall().execute();
    }

    /**
     * parseNetworkResponse runs on OkHttp's thread; onResponse and onError on the main thread.
     * A non-2xx answer or a cancelled call is reported to onError.
     */
    public <T> void execute(final Callback<T> callback) {
        buildCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailure(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendFailure(call, new IOException("Canceled!"), callback);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendFailure(call, new IOException("request failed, response's code is: " + response.code()), callback);
                        return;
                    }
                    sendSuccess(callback.parseNetworkResponse(response, ID), callback);
                } catch (Exception e) {
                    sendFailure(call, e, callback);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void sendFailure(final Call call, final Exception e, final Callback<?> callback) {
        OkHttpUtils.getInstance().getDelivery().execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
            }
        });
    }

    private <T> void sendSuccess(final T result, final Callback<T> callback) {
        OkHttpUtils.getInstance().getDelivery().execute(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result, ID);
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
