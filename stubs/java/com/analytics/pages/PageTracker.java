/*
 * Stand-in for the page tracking of the same analytics SDK as com.tracking.session.SessionTracker
 * (Umeng-like MobclickAgent.onPageStart/onPageEnd), called by fragments/BaseFragment. It only logs.
 */
package com.analytics.pages;

import android.util.Log;

public class PageTracker {

    public static void onPageStart(String pageName) {
        Log.i("Analytics", "page start " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.i("Analytics", "page end " + pageName);
    }
}
