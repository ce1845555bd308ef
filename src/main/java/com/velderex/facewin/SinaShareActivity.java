/*
 * Receives the Weibo share result and delivers it to one callback stored beforehand through
 * setPendingCallback. If handling the launch intent throws, a failure response carrying the
 * exception message is delivered instead. Each response reaches the callback with code 2, and then
 * the activity finishes and clears the callback.
 */
package com.velderex.facewin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velderex.facewin.api.ShareSdkConfig;
import com.velderex.facewin.util.ResultCallback;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

/**
 * Description: 用于 接收新浪微博分享的返回
 */
public class SinaShareActivity extends Activity implements IWeiboHandler.Response {


    /**
     * Static, so it outlives the screen that set it. A second set replaces the first.
     */
    private static ResultCallback pendingCallback;

    private IWeiboShareAPI weiboShareApi;

    public static void setPendingCallback(ResultCallback pendingCallback) {
        SinaShareActivity.pendingCallback = pendingCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        weiboShareApi = WeiboShareSDK.createWeiboAPI(this, ShareSdkConfig.weiboAppKey);

        try {
            weiboShareApi.handleWeiboResponse(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();

            SendMessageToWeiboResponse response = new SendMessageToWeiboResponse();
            response.errCode = WBConstants.ErrorCode.ERR_FAIL;
            response.errMsg = e.getMessage();

            onResponse(response);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        weiboShareApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        if (pendingCallback != null) {
            pendingCallback.onResult(2, baseResponse);
        }

        finish();

        // Cleared after delivery, so a later response finds no callback and only finishes.
        pendingCallback = null;
    }
}
