/*
 * Stand-in for the Sina Weibo share SDK 3.x share API. sendRequest hands the request to the Weibo
 * app as it receives it: an Intent with WBConstants.ACTION_WEIBO_ACTIVITY for package
 * com.sina.weibo, carrying the caller's package, the app key, the transaction and the message
 * parts as extras, started with startActivity. The Weibo app answers by starting
 * WBConstants.ACTION_SDK_REQ_ACTIVITY in the caller's package with RESP_ERRCODE, RESP_ERRMSG and
 * TRAN extras, which handleWeiboResponse turns into a SendMessageToWeiboResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.constant.WBConstants;

class WeiboShareAPIImpl implements IWeiboShareAPI {
    private final Context context;
    private final String appKey;

    WeiboShareAPIImpl(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }

    /**
     * True when the Weibo app is installed.
     */
    @Override
    public boolean registerApp() {
        try {
            context.getPackageManager().getPackageInfo(WBConstants.WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * False when no Weibo activity takes the request.
     */
    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        Intent intent = new Intent(WBConstants.ACTION_WEIBO_ACTIVITY);
        intent.setPackage(WBConstants.WEIBO_PACKAGE);
        if (activity == null || request == null
                || intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        Bundle extras = new Bundle();
        request.toBundle(extras);
        extras.putString(WBConstants.APP_PKG, activity.getPackageName());
        extras.putString(WBConstants.APP_KEY, appKey);
        intent.putExtras(extras);
        activity.startActivity(intent);
        return true;
    }

    /**
     * False (and no callback) for an Intent that carries no Weibo answer.
     */
    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        // Accepts any Intent with RESP_ERRCODE, unlike the Weibo SDK, which first checks the
        // answering app's package and signature and returns false on a mismatch.
        if (intent == null || handler == null || !intent.hasExtra(WBConstants.RESP_ERRCODE)) {
            return false;
        }
        handler.onResponse(new SendMessageToWeiboResponse(intent.getExtras()));
        return true;
    }
}
