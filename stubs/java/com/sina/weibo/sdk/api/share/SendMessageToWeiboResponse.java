/*
 * Stand-in for the Sina Weibo share SDK 3.x api.share.SendMessageToWeiboResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public class SendMessageToWeiboResponse extends BaseResponse {

    public SendMessageToWeiboResponse() {
    }

    public SendMessageToWeiboResponse(Bundle bundle) {
        fromBundle(bundle);
    }
}
