/*
 * Stand-in for the Sina Weibo share SDK 3.x api.share.BaseResponse: errCode (WBConstants.ErrorCode)
 * and errMsg of the Weibo app's answer.
 */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.constant.WBConstants;

public abstract class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(WBConstants.RESP_ERRCODE);
        errMsg = bundle.getString(WBConstants.RESP_ERRMSG);
        transaction = bundle.getString(WBConstants.TRAN);
    }
}
