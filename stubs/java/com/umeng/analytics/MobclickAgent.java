/*
 * Stand-in for the Umeng analytics SDK 6.x (com.umeng.analytics.MobclickAgent), which no registry
 * serves in this version, as FaceWin calls it (BaseActivity, fragments/BaseFragment,
 * repository/Analytics): start with a config, session pause/resume, page start/end and events.
 * It only logs.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    static final String TAG = "Analytics";

    private static UMAnalyticsConfig config;

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        final Context context;
        final String appKey;
        final String channel;
        final EScenarioType scenarioType;
        final boolean crashEnable;

        public UMAnalyticsConfig(Context context, String appKey, String channel, EScenarioType scenarioType, boolean crashEnable) {
            this.context = context.getApplicationContext();
            this.appKey = appKey;
            this.channel = channel;
            this.scenarioType = scenarioType;
            this.crashEnable = crashEnable;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig analyticsConfig) {
        config = analyticsConfig;
        Log.i(TAG, "start appKey=" + config.appKey + " channel=" + config.channel
                + " scenario=" + config.scenarioType + " crash=" + config.crashEnable);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "session resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "session pause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String pageName) {
        Log.i(TAG, "page start " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.i(TAG, "page end " + pageName);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, "event " + eventId + " " + map);
    }
}
