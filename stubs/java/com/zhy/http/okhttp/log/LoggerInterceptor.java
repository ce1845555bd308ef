/*
 * Stand-in for okhttputils 2.6.x (com.zhy:okhttputils) LoggerInterceptor: logs each request and,
 * when showResponse is set, its answer (text bodies are peeked, not consumed).
 */
package com.zhy.http.okhttp.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

public class LoggerInterceptor implements Interceptor {
    private final String tag;
    private final boolean showResponse;

    public LoggerInterceptor(String tag, boolean showResponse) {
        this.tag = tag;
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(tag, request.method() + " " + request.url() + "\n" + request.headers());
        Response response = chain.proceed(request);
        if (showResponse) {
            MediaType type = response.body() == null ? null : response.body().contentType();
            String body = type != null && ("text".equals(type.type()) || type.subtype().contains("json"))
                    ? response.peekBody(64 * 1024).string() : "";
            Log.d(tag, response.code() + " " + response.request().url() + "\n" + body);
        }
        return response;
    }
}
