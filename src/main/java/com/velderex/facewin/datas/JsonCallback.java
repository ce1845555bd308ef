/*
 * Turns an HTTP response into an object of the given class by reading the whole body as a string
 * and handing it to JsonUtils.fromJson; subclasses supply the success and error handlers.
 */
package com.velderex.facewin.datas;

import com.velderex.facewin.util.JsonUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class JsonCallback<T> extends Callback<T> {

    Class<T> responseClass;

    public JsonCallback(Class<T> responseClass) {
        this.responseClass = responseClass;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws IOException {
        String result = response.body().string();
        return JsonUtils.fromJson(result, responseClass);
    }
}
