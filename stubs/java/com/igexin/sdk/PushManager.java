/*
 * Stand-in for the Getui push SDK entry (com.igexin.sdk.PushManager): initialize only keeps the
 * state; no push service runs. The real SDK delivers to the app a broadcast with the action
 * ACTION ("com.igexin.sdk.action." + the Getui app id; the placeholder id here), which the app's
 * receiver (FacewinPushReceiver) registers in the manifest; its extras are described in
 * PushConsts.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    public static final String ACTION = "com.igexin.sdk.action.YOUR_GETUI_APP_ID";

    private static final PushManager INSTANCE = new PushManager();

    private Context context;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }
}
