/*
 * Records user actions two ways: named events with small string maps go to Umeng's MobclickAgent,
 * and template, image and share actions also go to the app's own action-logging endpoint as signed
 * GET requests run on a shared background thread pool. Each public track* method picks an event id
 * and builds its parameter map through a build*Params helper, then hands off to trackEvent, which
 * drops the event when the context is null. sendActionRequest joins the ids into one comma list,
 * signs that list with an MD5 over the device id, a fixed salt and the list, and queues the
 * request. initUmeng and initCrashReport set up Umeng and Bugly with the install channel from
 * DeviceInfo.
 */
package com.velderex.facewin.repository;

import android.content.Context;

import com.velderex.facewin.api.ApiEndpoints;
import com.velderex.facewin.util.DeviceInfo;
import com.velderex.facewin.util.Md5Utils;
import com.velderex.facewin.util.SystemUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Analytics {

    /**
     * Pool sizing follows the CPU count: on a 4-core device the pool keeps 5 core threads and may
     * grow to 9.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Names each worker thread "AsyncTask #n", with n counting up from 1 for every thread this
     * pool creates, so the threads can be told apart in stack dumps.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
        }
    };
    /**
     * Holds at most 128 waiting tasks. ThreadPoolExecutor starts threads beyond the core size only
     * once this queue is full.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE =
            new LinkedBlockingQueue<Runnable>(128);
    /**
     * Shared by every request sent through execute. Idle threads above the core size exit after 1
     * second. When all threads are busy and 128 tasks are already queued, the default abort policy
     * throws RejectedExecutionException from execute. In sendActionRequest that exception lands in
     * its catch block, and the action is dropped.
     */
    public static final Executor EXECUTOR =
            new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS,
                    POOL_WORK_QUEUE, THREAD_FACTORY);

    /**
     * The only path into EXECUTOR within this class. It returns at once, and the request runs
     * later on a pool thread.
     */
    private static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * Wraps a prepared RequestCall so that it can run on the pool.
     */
    static class RequestTask implements Runnable {
        RequestCall call;

        public RequestTask(RequestCall call) {
            this.call = call;
        }

        /**
         * Runs the HTTP call synchronously on the pool thread and ignores the response. Any
         * network or I/O exception is printed, and the worker moves on to its next task.
         */
        @Override
        public void run() {
            try {
                call.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 第一步
     * 初始化友盟
     *
     * @param context
     */
    public static void initUmeng(Context context) {
        // The channel comes from DeviceInfo so that Umeng reports can be grouped by distribution
        // channel.
        String channel = DeviceInfo.getChannel(context);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, "YOUR_UMENG_APP_KEY", channel, MobclickAgent.EScenarioType.E_UM_NORMAL, false));
    }

    /**
     * 第二步
     * 普通的埋点代码
     *
     * @param context
     * @param eventId
     */
    public static void trackEvent(Context context, String eventId) {
        // A null context turns the call into a no-op, so MobclickAgent is never reached. Each
        // Umeng wrapper below relies on this check.
        if (context != null) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    /**
     * 第三步
     * 自定义参数的埋点代码
     *
     * @param context
     * @param eventId
     * @param map
     */
    public static void trackEvent(Context context, String eventId, HashMap<String, String> map) {
        // Same null rule as the overload above. The map goes to Umeng as the event's attributes.
        if (context != null) {
            MobclickAgent.onEvent(context, eventId, map);
        }
    }

    /**
     * 第四步
     * 初始化腾讯Bugly错误分析
     */
    public static void initCrashReport(Context context) {
        // The strategy carries the install channel. The third argument turns on Bugly's debug mode
        // only when the app is debuggable.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(DeviceInfo.getChannel(context));
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", SystemUtils.isDebuggable(context), strategy); // 初始化SDK
    }

    // **************************************** 参数模版
    protected static HashMap<String, String> buildTempParams(long tempId) {
        // Ids become decimal text through string concatenation, so tempId 42 becomes "42".
        HashMap<String, String> map = new HashMap<>();
        map.put("tempId", "" + tempId);
        return map;
    }

    /**
     * shareType is stored as given, including null.
     */
    protected static HashMap<String, String> buildTempShareParams(long tempId, String shareType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tempId", "" + tempId);
        map.put("shareType", shareType);
        return map;
    }

    /**
     * The baby family and baby template events reuse this helper and buildStarParams as well as
     * the star events do, so their ids are reported under the "starId" key.
     */
    protected static HashMap<String, String> buildStarShareParams(long starId, String shareType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("starId", "" + starId);
        map.put("shareType", shareType);
        return map;
    }

    protected static HashMap<String, String> buildStarParams(long starId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("starId", "" + starId);
        return map;
    }

    // **************************************** 友盟埋点代码
    public static void trackStarTemplateUse(Context context, long tempId) {
        // 参数：明星模版Id ,明星模版使用数
        trackEvent(context, "star_template_use", buildTempParams(tempId));
    }

    public static void trackStarSelect(Context context, long starId) {
        // 参数：明星Id ,使用某明星的次数
        trackEvent(context, "star_select", buildStarParams(starId));
    }

    public static void trackStarTemplateSave(Context context, long tempId) {
        // 参数：明星模版Id ，明星模版保存数
        trackEvent(context, "star_template_save", buildTempParams(tempId));
    }

    public static void trackStarTemplateShare(Context context, long tempId, String shareType) {
        // 参数: 明星模版Id，明星模版分享数，分享类型
        trackEvent(context, "star_template_share", buildTempShareParams(tempId, shareType));
    }

    public static void trackStarTemplateDownload(Context context, long tempId) {
        // 参数：明星模版Id，明星模版下载数
        trackEvent(context, "star_template_download", buildTempParams(tempId));
    }

    public static void trackStyleTemplateUse(Context context, long tempId) {
        // 参数：风格模版Id ,风格模版使用数
        trackEvent(context, "style_template_use", buildTempParams(tempId));
    }

    public static void trackStyleTemplateSave(Context context, long tempId) {
        // 参数：风格模版Id ，风格模版保存数
        trackEvent(context, "style_template_save", buildTempParams(tempId));
    }

    public static void trackStyleTemplateShare(Context context, long tempId, String shareType) {
        // 参数: 风格模版Id，风格模版分享数，分享类型
        trackEvent(context, "style_template_share", buildTempShareParams(tempId, shareType));
    }

    public static void trackStyleTemplateDownload(Context context, long tempId) {
        // 参数：风格模版Id ，风格模版下载数
        trackEvent(context, "style_template_download", buildTempParams(tempId));
    }

    public static void trackHairTemplateUse(Context context, long tempId) {
        // 参数：发型模版Id ,发型模版使用数
        trackEvent(context, "hair_template_use", buildTempParams(tempId));
    }

    public static void trackHairTemplateSave(Context context, long tempId) {
        // 参数：发型模版Id ，发型模版保存数
        trackEvent(context, "hair_template_save", buildTempParams(tempId));
    }

    public static void trackHairTemplateShare(Context context, long tempId, String shareType) {
        // 参数: 发型模版Id，发型模版分享数，分享类型
        trackEvent(context, "hair_template_share", buildTempShareParams(tempId, shareType));
    }

    public static void trackHairTemplateDownload(Context context, long tempId) {
        // 参数：发型模版Id ，发型模版下载数
        trackEvent(context, "hair_template_download", buildTempParams(tempId));
    }

    public static void trackBabyFamily(Context context, long familyId) {
        // 参数: 宝宝家族Id，宝宝家族使用数
        trackEvent(context, "baby_family", buildStarParams(familyId));
    }

    public static void trackBabyFamilyDownload(Context context, long familyId) {
        // 参数: 宝宝家族Id，宝宝家族下载数
        trackEvent(context, "baby_family_download", buildStarParams(familyId));
    }

    public static void trackBabyTemplateSave(Context context, long templateId) {
        // 参数: 宝宝模版Id，宝宝模版保存数
        trackEvent(context, "baby_template_save", buildStarParams(templateId));
    }

    public static void trackBabyTemplateUse(Context context, long templateId) {
        // 参数： 宝宝模版Id，宝宝模版使用数
        trackEvent(context, "baby_template_use", buildStarParams(templateId));
    }

    public static void trackBabyTemplateShare(Context context, long templateId, String shareType) {
        // 参数: 宝宝模版Id，宝宝模版分享数，分享类型
        trackEvent(context, "baby_template_share", buildStarShareParams(templateId, shareType));
    }

    public static void trackBabyFamilyShare(Context context, long familyId, String shareType) {
        // 参数：宝宝家族Id, 宝宝家族分享数， 分享类型
        trackEvent(context, "baby_family_share", buildStarShareParams(familyId, shareType));
    }

    @Deprecated
    private static void logLegacyEvent(Context context, String baseId, long modelId, float prob, String type) {
        // 老接口，不再上报
    }

    @Deprecated
    public static void trackLegacyEvent(Context context, String baseId, long modelId, float prob) {
        logLegacyEvent(context, baseId, modelId, prob, "");
    }

    @Deprecated
    public static void trackLegacyUse(Context context, String baseId, long modelId, float prob) {
        logLegacyEvent(context, baseId, modelId, prob, "");
    }

    @Deprecated
    public static void trackLegacySave(Context context, String baseId, long modelId, float prob) {
        logLegacyEvent(context, baseId, modelId, prob, "");
    }

    @Deprecated
    public static void trackLegacyShare(Context context, String baseId, long modelId,
                                        float prob) {
        logLegacyEvent(context, baseId, modelId, prob, "");
    }

    @Deprecated
    public static void trackLegacyDownload(Context context, String baseId, long modelId,
                                           float prob) {
        logLegacyEvent(context, baseId, modelId, prob, "");
    }

    @Deprecated
    public static void trackLegacyView(Context context, String baseId, long modelId, float prob) {
        logLegacyEvent(context, baseId, modelId, prob, "");
    }

    @Deprecated
    public static void trackLegacyClick(Context context, String baseId, long modelId, float prob) {
        logLegacyEvent(context, baseId, modelId, prob, "");
    }

    /**
     * 第五步
     * 华丽的分割线
     * <p/>
     * ***********************下面是私有的用于兼容的数据统计*********************
     */


    public static void trackTempDownload(Context context, long tempId) {
        // Sends a single template id as a one-element list under the "tempDown" method, with no
        // expand value.
        if (context != null) {
            ArrayList<Long> ids = new ArrayList<>();
            ids.add(tempId);
            sendActionRequest(context, ids, "tempDown", null);
        }
    }

    /**
     * Delegates to the list form, which repeats the null-context check before sending under
     * "imgSave".
     */
    public static void trackImageSave(Context context, long imgId) {
        if (context != null) {
            ArrayList<Long> ids = new ArrayList<>();
            ids.add(imgId);
            trackImageSaveList(context, ids);
        }
    }

    public static void trackImageSaveList(Context context, ArrayList<Long> ids) {
        if (context != null) {
            sendActionRequest(context, ids, "imgSave", null);
        }
    }

    /**
     * expand becomes the request's expand parameter. The other senders in this class pass null.
     */
    public static void sharePictures(Context context, ArrayList<Long> ids, String expand) {
        if (context != null) {
            sendActionRequest(context, ids, "sharePic", expand);
        }
    }

    public static void trackTempUse(Context context, long tempId) {
        if (context != null) {
            ArrayList<Long> ids = new ArrayList<>();
            ids.add(tempId);
            sendActionRequest(context, ids, "tempUse", null);
        }
    }

    /**
     * Builds the action request and queues it, but never waits for it. The method returns as soon
     * as the task reaches the pool, so callers get no result and no error.
     */
    public static void sendActionRequest(Context context, ArrayList<Long> ids, String method, String expand) {
        try {
            // A null or empty list sends nothing, so no request ever goes out with an empty
            // actionId.
            if (ids == null || ids.isEmpty()) {
                return;
            }
            // Joins the ids with commas and no spaces, adding a separator before every id except
            // the first. For example, ids [3, 17, 42] give "3,17,42".
            StringBuilder sb = new StringBuilder();
            for (Long i : ids) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(i);
            }
            String actionId = sb.toString();

            String deviceId = DeviceInfo.getEncodedDeviceId(context);
            // The sign is the MD5 of the device id, the fixed salt and the joined id list,
            // concatenated in that order, so it changes when either the device or the list
            // changes. With the ids above, the hashed text is deviceId + salt + "3,17,42".
            String md5 = Md5Utils.md5String(deviceId + "YOUR_SIGN_SALT" + actionId);
            HashMap<String, String> params = new HashMap<>();
            params.put("actionId", actionId);
            params.put("sign", md5);
            params.put("expand", expand);

            // Request headers come from DeviceInfo.getHeaderMap, and the method name selects the
            // endpoint URL through ApiEndpoints.getLogActionUrl.
            GetBuilder builder = OkHttpUtils.get().headers(DeviceInfo.getHeaderMap(context));
            RequestCall call = builder.params(params).url(ApiEndpoints.getLogActionUrl(method)).build();
            execute(new RequestTask(call));
        } catch (Exception e) {
            // Any failure while building or queuing the request, including a rejected task, is
            // printed and swallowed here.
            e.printStackTrace();
        }

    }
}
