/*
 * Stand-in for the Tencent QQ open SDK entry (com.tencent.tauth.Tencent). A share hands its
 * params to the QQ app as it receives them: an ACTION_VIEW Intent on an mqqapi:// uri for package
 * com.tencent.mobileqq, with the params, the app id and the action as extras, started for result
 * with REQUEST_QQ_SHARE (10103) or REQUEST_QZONE_SHARE (10104). The caller's onActivityResult
 * passes the answer to onActivityResultData, which turns it into the listener's callbacks (see
 * com.tencent.connect.common.Constants for the answer's extras). With no QQ activity to take the
 * request the listener gets onError at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        // Ignores the context and makes a new object on each call, unlike the QQ SDK, which keeps
        // one shared instance for the app id.
        return new Tencent(appId);
    }

    /**
     * Shares to a QQ friend (req_type 1 web page, 5 local image).
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "mqqapi://share/to_fri", params, Constants.REQUEST_QQ_SHARE, listener);
    }

    /**
     * Shares a web page to QZone (req_type 1).
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "mqqapi://share/to_qzone", params, Constants.REQUEST_QZONE_SHARE, listener);
    }

    /**
     * Publishes a QZone post (req_type 3, local images).
     */
    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "mqqapi://qzone/publish", params, Constants.REQUEST_QZONE_SHARE, listener);
    }

    private void share(Activity activity, String uri, Bundle params, int requestCode, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(Constants.PACKAGE_QQ);
        if (params != null) {
            intent.putExtras(params);
        }
        intent.putExtra(Constants.KEY_APP_ID, appId);
        intent.putExtra(Constants.KEY_ACTION, Constants.ACTION_SHARE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            if (listener != null) {
                listener.onError(new UiError(Constants.ERROR_UNKNOWN, "QQ app not found", uri));
            }
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns false for a request code that is not a QQ share or a null listener.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if ((requestCode != Constants.REQUEST_QQ_SHARE && requestCode != Constants.REQUEST_QZONE_SHARE)
                || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (data == null) {
            listener.onError(new UiError(Constants.ERROR_UNKNOWN, "onActivityResult intent data is null.", null));
        } else {
            int errorCode = data.getIntExtra(Constants.KEY_ERROR_CODE, 0);
            if (errorCode != 0) {
                listener.onError(new UiError(errorCode, data.getStringExtra(Constants.KEY_ERROR_MSG),
                        data.getStringExtra(Constants.KEY_ERROR_DETAIL)));
            } else {
                String response = data.getStringExtra(Constants.KEY_RESPONSE);
                try {
                    listener.onComplete(TextUtils.isEmpty(response) ? new JSONObject() : new JSONObject(response));
                } catch (JSONException e) {
                    listener.onError(new UiError(Constants.ERROR_JSON, "response is not JSON", response));
                }
            }
        }
        return true;
    }
}
