/*
 * Stand-in for the Sina Weibo share SDK 3.x api.share.BaseRequest.
 */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.constant.WBConstants;

public abstract class BaseRequest {
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putInt(WBConstants.COMMAND_TYPE_KEY, WBConstants.COMMAND_SSO);
        bundle.putString(WBConstants.TRAN, transaction);
    }
}
