/*
 * Stand-in for the Getui push SDK entry (com.igexin.sdk.PushManager): initialize only keeps the
 * state; no push service runs. The real SDK delivers to the app a broadcast with the action
 * ACTION ("com.igexin.sdk.action." + the Getui app id; the placeholder id here), which the app's
 * receiver (FacewinPushReceiver) registers in the manifest. Its extras: int "action" =
 * GET_MSG_DATA (10001) with byte[] "payload", String "taskid" and "messageid" for a pass-through
 * message, or GET_CLIENTID (10002) with String "clientid".
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    public static final String ACTION = "com.igexin.sdk.action.YOUR_GETUI_APP_ID";
    public static final int GET_MSG_DATA = 10001;
    public static final int GET_CLIENTID = 10002;

    private static final PushManager INSTANCE = new PushManager();

    private Context context;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }
}
