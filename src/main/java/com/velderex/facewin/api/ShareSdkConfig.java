/*
 * Keeps one lazily created client each for the QQ, WeChat and Weibo share SDKs. All of them are
 * built from the application context stored by setContext, which must therefore be called first.
 */
package com.velderex.facewin.api;

import android.content.Context;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * 分享平台各种SDK
 */
public class ShareSdkConfig {

	public static String qqAppId = "YOUR_QQ_APP_ID";
	public static String weiboAppKey = "YOUR_WEIBO_APP_KEY";
	public static String wxAppId = "YOUR_WX_APP_ID";
	private static Context appContext;
	private static Tencent tencentApi;
	private static IWXAPI wxApi;
    private static IWeiboShareAPI weiboApi;
	
	public static void setContext(Context context) {
		// Only the application context is kept, so these statics hold no activity.
		appContext = context.getApplicationContext();
	}
	
	public static Tencent getTencent() {
		if (tencentApi == null) {
			tencentApi = Tencent.createInstance(qqAppId, appContext);
		}
		return tencentApi;
	}
	
	public static IWXAPI getWxApi() {
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(appContext, wxAppId, false);
		}
		// Registration runs on every call, not only when the client is first created; getWeiboApi
		// does the same.
		wxApi.registerApp(wxAppId);
        return wxApi;
    }

    public static IWeiboShareAPI getWeiboApi() {
        if (weiboApi == null) {
            weiboApi = WeiboShareSDK.createWeiboAPI(appContext, weiboAppKey);
        }
        
        weiboApi.registerApp();
        return weiboApi;
    }
}
