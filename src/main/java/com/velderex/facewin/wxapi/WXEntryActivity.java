/*
 * Hands every intent, first or new, to the WeChat SDK's handleIntent, which calls back onReq or
 * onResp on this activity. A response goes to the static pending callback with result 1, after
 * which the activity finishes and the callback is cleared; requests and intents the SDK doesn't
 * handle just finish it.
 */
package com.velderex.facewin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velderex.facewin.api.ShareSdkConfig;
import com.velderex.facewin.util.ResultCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Description: 用于 接收微信分享的返回 (WeChat starts <package>.wxapi.WXEntryActivity)
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so ShareHelper can register it before WeChat answers. Only one callback is held,
     * and a new one replaces the old.
     */
    private static ResultCallback pendingCallback;

    private IWXAPI wxApi;

    public static void setPendingCallback(ResultCallback pendingCallback) {
        WXEntryActivity.pendingCallback = pendingCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // wxApi is built once per instance here; onNewIntent reuses it.
        wxApi = WXAPIFactory.createWXAPI(this, ShareSdkConfig.wxAppId, false);
        // An intent that is not a WeChat answer closes the activity at once.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent handled below.
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (pendingCallback != null) {
            // Result 1 is passed for every response whatever its content; baseResp is handed on
            // unread.
            pendingCallback.onResult(1, baseResp);
        }

        // The callback runs before the activity closes and is then dropped, so a second response
        // reaches nothing.
        finish();

        pendingCallback = null;
    }
}
