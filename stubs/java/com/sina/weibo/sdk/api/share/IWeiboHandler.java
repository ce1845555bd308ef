/*
 * Stand-in for the Sina Weibo share SDK 3.x api.share.IWeiboHandler (Response only).
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
