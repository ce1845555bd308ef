/*
 * Stand-in for okhttputils 2.6.x (com.zhy:okhttputils) PostStringBuilder: POSTs a string body,
 * typed "text/plain;charset=utf-8" as in the library (FaceWin sets no other type).
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private String content;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body = RequestBody.create(MEDIA_TYPE_PLAIN, content == null ? "" : content);
        return new RequestCall(newRequestBuilder(url).post(body).build());
    }
}
