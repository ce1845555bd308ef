/*
 * Stand-in for the analytics SDK (Umeng-like MobclickAgent) that FaceWin calls as
 * com.tracking.session.SessionTracker (BaseActivity) and, obfuscated, as com.a.a.b_2
 * (repository/Analytics): start with a config, session pause/resume and events. It only logs.
 */
package com.tracking.session;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class SessionTracker {
    static final String TAG = "Analytics";

    private static AnalyticsConfig config;

    public enum ScenarioType {
        E_UM_NORMAL
    }

    public static class AnalyticsConfig {
        final Context context;
        final String appKey;
        final String channel;
        final ScenarioType scenarioType;
        final boolean crashEnable;

        public AnalyticsConfig(Context context, String appKey, String channel, ScenarioType scenarioType, boolean crashEnable) {
            this.context = context.getApplicationContext();
            this.appKey = appKey;
            this.channel = channel;
            this.scenarioType = scenarioType;
            this.crashEnable = crashEnable;
        }
    }

    public static void startWithConfigure(AnalyticsConfig analyticsConfig) {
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

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, "event " + eventId + " " + map);
    }
}
