/*
 * Drives the app under Robolectric from home to the save-result screen, then checks saving, the
 * before-and-after overlay, the promo page, sharing to each other app and the system chooser, and
 * push broadcasts. Each test starts from a fresh AppRunner at home and stops it afterwards. The
 * helpers install fake QQ, WeChat and Weibo packages, then feed each app's answer back by the
 * route that app would use. Outcomes are read from the in-app toast view, the share actions logged
 * on runner.server, the started intents and the shadow notification manager.
 */
package com.velderex.facewin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.velderex.facewin.api.ApiEndpoints;
import com.velderex.facewin.api.ShareSdkConfig;
import com.velderex.facewin.datas.models.PushObject;
import com.velderex.facewin.fragments.SavePicResultFragment;
import com.velderex.facewin.fragments.SelectPicFragment;
import com.velderex.facewin.fragments.WebFragment;
import com.velderex.facewin.repository.PushHelper;
import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.wxapi.WXEntryActivity;
import com.velderex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.TreeSet;

import static com.velderex.facewin.AppRunner.top;
import static com.velderex.facewin.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Save result, sharing to the other apps and their answers, push messages. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndPushTest {
    /**
     * Holds the launched MainActivity's controller, used for pause, stop and newIntent, and the
     * server whose logged actions sharesLogged reads.
     */
    AppRunner runner;
    MainActivity activity;
    Application app;

    @Before
    public void setUp() throws Exception {
        System.setProperty("mdlproc.licensed", "true");
        runner = new AppRunner();
        // Every test starts from here, with the Main fragment showing, which openResult needs to
        // find its entry.
        activity = runner.launchToHome();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stops the runner so no test carries state into the next one's fresh launch.
        runner.stop();
    }

    @Test
    public void resultScreenComparesSavesOpensPromoAndGoesHome() throws Exception {
        // The organ variant is passed an origin picture as well as the result, which the
        // before-and-after comparison needs.
        final SavePicResultFragment result = openResult(true);
        final View v = result.getView();
        String texts = AppRunner.visibleTexts(v);
        assertTrue(texts, texts.contains("Saved to your album") && texts.contains("Before and after") && texts.contains("Try this too"));
        final View overlay = v.findViewById(R.id.relative_result);
        // The count is taken before saving, so the save must add exactly one file to the pictures
        // directory.
        File[] before = FileUtils.getPicturesDir().listFiles();
        click(v, R.id.linear_pic);
        // Waits for the overlay to be fully shown (alpha 1), not just visible, before tapping save
        // on it.
        assertTrue(waitFor(() -> overlay.getVisibility() == View.VISIBLE && overlay.getAlpha() == 1, 5000));
        click(v, R.id.text_save);
        // A longer wait than the others, since the save writes a file before the overlay hides.
        assertTrue(waitFor(() -> overlay.getVisibility() == View.INVISIBLE, 10000));
        assertEquals("Picture saved", toast());
        assertEquals(before.length + 1, FileUtils.getPicturesDir().listFiles().length);
        // The overlay is opened a second time to check that the close button dismisses it without
        // saving.
        click(v, R.id.linear_pic);
        assertTrue(waitFor(() -> overlay.getAlpha() == 1, 5000));
        click(v, R.id.image_close);
        assertTrue(waitFor(() -> overlay.getVisibility() == View.INVISIBLE, 5000));

        click(v, R.id.image_hot);
        assertTrue(waitFor(() -> page() != null, 5000));
        WebView web = page().getView().findViewById(R.id.webview);
        assertEquals(ApiEndpoints.baseUrl + "/pages/promo.html", shadowOf(web).getLastLoadedUrl());
        click(page().getView(), R.id.close_btn);
        // Closing the web page must leave the result fragment resumed again, not just uncovered.
        assertTrue(waitFor(() -> page() == null && result.isResumed(), 5000));
        click(v, R.id.home_btn);
        final Fragment main = activity.getSupportFragmentManager().findFragmentByTag("Main");
        // The home button must remove the result and leave Main resumed and visible.
        assertTrue(waitFor(() -> !result.isAdded() && main.isResumed() && main.isVisible(), 5000));
    }

    @Test
    public void shareReachesEachAppAndItsAnswerComesBack() throws Exception {
        // Without these packages every share button reports its app as missing, as the next test
        // shows.
        installShareApps();
        SavePicResultFragment result = openResult(false);
        View v = result.getView();
        String path = result.getArguments().getString("result_path");
        // Each pair is a button and the request code QQ's activity must be started with; Qzone
        // goes through QQ as well.
        for (int[] t : new int[][]{{R.id.share_qq, 10103}, {R.id.share_qzone, 10104}}) {
            click(v, t[0]);
            // RESULT_OK with a response extra is the success answer, which shows "Shared".
            ShadowActivity.IntentForResult r = answerQQ(Activity.RESULT_OK, new Intent().putExtra(Constants.KEY_RESPONSE, "{}"));
            assertEquals("Shared", toast());
            assertEquals(t[1], r.requestCode);
            assertEquals(Constants.PACKAGE_QQ, r.intent.getPackage());
            // The picture's path must travel somewhere in the request's extras.
            assertTrue(r.intent.getExtras().toString().contains(path));
        }
        // Each pair is a button and the scene WeChat's request must carry: 0 for chat, 1 for
        // moments.
        for (int[] t : new int[][]{{R.id.share_wx, 0}, {R.id.share_wx_moment, 1}}) {
            click(v, t[0]);
            Intent req = next();
            assertEquals("com.tencent.mm", req.getComponent().getPackageName());
            assertEquals(t[1], req.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            answerWeChat(BaseResp.ErrCode.ERR_OK, req);
        }
        click(v, R.id.share_weibo);
        assertEquals(WBConstants.ACTION_WEIBO_ACTIVITY, next().getAction());
        answerWeibo(WBConstants.ErrorCode.ERR_OK);
        // The TreeSet sorts the logged platforms, so the order of the shares does not matter; the
        // wait allows the log to arrive after the answers.
        assertTrue(waitFor(() -> sharesLogged().equals("[moment, qq, qzone, weibo, weixin]"), 10000));

        click(v, R.id.share_more);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the send intent, whose stream is a file URI that must strip to the
        // result path.
        assertEquals(path, send.getParcelableExtra(Intent.EXTRA_STREAM).toString().replace("file://", ""));

        // The promo web page shares its link through the share menu.
        click(v, R.id.image_hot);
        assertTrue(waitFor(() -> page() != null, 5000));
        View page = page().getView();
        WebView web = page.findViewById(R.id.webview);
        // The page-finished callback is invoked by hand, and only after it is the share button
        // expected to be visible.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.share_btn).getVisibility());
        click(page, R.id.share_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
        ShadowActivity.IntentForResult r = answerQQ(Activity.RESULT_CANCELED, null);
        // The page's loaded URL is what the QQ request shares as targetUrl.
        assertEquals(shadowOf(web).getLastLoadedUrl(), r.intent.getStringExtra("targetUrl"));
        assertEquals("Share cancelled", toast());
    }

    @Test
    public void shareErrorsMissingAppCancelAndErrorAnswers() throws Exception {
        // No share apps are installed yet, so each button must report its app missing.
        View v = openResult(false).getView();
        String[] apps = {"QQ", "WeChat", "Weibo"};
        int[] buttons = {R.id.share_qzone, R.id.share_wx_moment, R.id.share_weibo};
        for (int i = 0; i < 3; i++) {
            click(v, buttons[i]);
            assertEquals(apps[i] + " is not installed", toast());
        }
        installShareApps();
        click(v, R.id.share_qq);
        // An error code inside a RESULT_OK answer still counts as a failure.
        answerQQ(Activity.RESULT_OK, new Intent().putExtra(Constants.KEY_ERROR_CODE, -6));
        assertEquals("Share failed", toast());
        click(v, R.id.share_qzone);
        answerQQ(Activity.RESULT_CANCELED, null);
        assertEquals("Share cancelled", toast());
        click(v, R.id.share_wx);
        answerWeChat(BaseResp.ErrCode.ERR_SENT_FAILED, next());
        assertEquals("Share failed", toast());
        click(v, R.id.share_wx_moment);
        answerWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, next());
        assertEquals("Share cancelled", toast());
        click(v, R.id.share_weibo);
        next();
        answerWeibo(WBConstants.ErrorCode.ERR_FAIL);
        assertEquals("Share failed", toast());
        // After an extra idle the log must still be empty: failed and cancelled answers log no
        // share.
        AppRunner.idle(1000);
        assertEquals("[]", sharesLogged());
    }

    @Test
    public void pushOfTypeOneNotifiesAndItsTapOpensThePage() throws Exception {
        String url = ApiEndpoints.baseUrl + "/pages/news.html";
        // The second push has no content field and must still notify.
        push("{\"type\":1,\"url\":\"" + url + "\",\"title\":\"News\",\"content\":\"Fresh\"}");
        push("{\"type\":1,\"url\":\"" + url + "\",\"title\":\"More\"}");
        // Two ids in turn, so both show.
        Notification n = notifications().getNotification(305201286);
        assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("More", notifications().getNotification(305201287).extras.getString(Notification.EXTRA_TITLE));
        // The tap starts MainActivity, and delivering that intent through newIntent makes it start
        // PushOpenActivity.
        n.contentIntent.send();
        Intent tap = next();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        runner.controller.newIntent(tap);
        Intent open = next();
        assertEquals(PushOpenActivity.class.getName(), open.getComponent().getClassName());
        // The same push opened from a context that is not an activity, as a receiver's.
        assertTrue(PushHelper.openPushTarget(app, (PushObject) open.getParcelableExtra("KET_PUSH_DATA")));
        assertEquals(PushOpenActivity.class.getName(), next().getComponent().getClassName());
        // Building PushOpenActivity with the intent must load the pushed URL in its top fragment's
        // web view.
        PushOpenActivity opened = Robolectric.buildActivity(PushOpenActivity.class, open).setup().get();
        AppRunner.idle(1000);
        WebView web = top(opened).getView().findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pushTypesThatDoNotNotifyOrOpenAndBadPayloads() throws Exception {
        // While the app is in front, type 2, type -1, an empty payload and non-JSON text must all
        // post no notification, and the test carries on past them.
        push("{\"type\":2,\"title\":\"Now\"}");
        push("{\"type\":-1,\"title\":\"Never\"}");
        push("");
        push("not json");
        assertEquals(0, notifications().size());
        // The user leaves the app: a type-2 push notifies, and its tap opens nothing.
        runner.controller.pause().stop();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        push("{\"type\":2,\"title\":\"Later\"}");
        // Only the push sent after leaving notifies; the earlier ones are not held back and shown
        // later.
        assertEquals(1, notifications().size());
        notifications().getAllNotifications().get(0).contentIntent.send();
        runner.controller.newIntent(next()).restart().resume();
        // After MainActivity is brought back with the tap's intent, nothing further may be
        // started.
        assertNull(next());
    }

    // ---- the user's and the other apps' side ----

    /** Home's feature-change entry, then the result as the edit screens open it. */
    SavePicResultFragment openResult(boolean organ) throws Exception {
        // Finds the entry by its label text, then climbs to the nearest ancestor that has a click
        // listener.
        View entry = find(activity.getSupportFragmentManager().findFragmentByTag("Main").getView(), "换五官");
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        assertTrue(waitFor(() -> top(activity) instanceof SelectPicFragment, 5000));
        // Its gallery has loaded (and said so) before the result comes.
        assertTrue(waitFor(() -> find(top(activity).getView(), null) != null, 10000));
        // Two solid-colour JPEGs of different colours, written to the pictures directory.
        String origin = jpeg("origin", 0xff3366cc), path = jpeg("result", 0xffcc6633);
        final SavePicResultFragment f = organ
                ? SavePicResultFragment.newOrganInstance(activity, path, origin, new long[]{2101})
                : SavePicResultFragment.newInstance(activity, path, 3101, null, 3);
        // Added on the back stack over the container, as the edit screens open it, so the home
        // button can pop it.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, f).addToBackStack(null).commit();
        assertTrue(waitFor(() -> f.isResumed() && f.getView() != null, 5000));
        return f;
    }

    /** QQ (taking mqqapi: views), WeChat and Weibo (taking its SDK action) on the phone. */
    void installShareApps() throws Exception {
        // QQ is found through an ACTION_VIEW filter on the mqqapi scheme.
        IntentFilter qq = new IntentFilter(Intent.ACTION_VIEW);
        qq.addDataScheme("mqqapi");
        String[] pkgs = {Constants.PACKAGE_QQ, "com.tencent.mm", WBConstants.WEIBO_PACKAGE};
        // WeChat gets no filter, only an installed package, since its request names its component
        // directly.
        IntentFilter[] filters = {qq, null, new IntentFilter(WBConstants.ACTION_WEIBO_ACTIVITY)};
        for (int i = 0; i < pkgs.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkgs[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkgs[i];
            shadowOf(app.getPackageManager()).installPackage(info);
            if (filters[i] != null) {
                // Implicit activity resolution requires CATEGORY_DEFAULT, so without it these
                // filters would never match.
                filters[i].addCategory(Intent.CATEGORY_DEFAULT);
                ComponentName c = new ComponentName(pkgs[i], pkgs[i] + ".Share");
                shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filters[i]);
            }
        }
    }

    /** QQ's answer to the request it was started for, into MainActivity.onActivityResult. */
    ShadowActivity.IntentForResult answerQQ(int resultCode, Intent data) throws Exception {
        // Takes the latest request started for a result, pairs it with the answer and delivers
        // both to the activity's result handling.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        // Lets the posted result handling run, so the toast is set before the caller reads it.
        AppRunner.idle(200);
        return request;
    }

    /** WeChat's answer as WeChat sends it, to the app's wxapi.WXEntryActivity. */
    void answerWeChat(int errCode, Intent request) throws Exception {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // Copies the request's transaction, which is how the answer is tied to its request.
        resp.transaction = request.getStringExtra("_wxapi_basereq_transaction");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=" + ShareSdkConfig.wxAppId;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // send only starts an activity, so the intent is collected with next() and the entry
        // activity is built from it by hand.
        MMessageActV2.send(app, args);
        // The same token as args.token is added to the intent under the key the entry activity
        // reads.
        Intent answer = next().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        AppRunner.idle(200);
    }

    /** Weibo's answer: the SDK action, resolved in the app to SinaShareActivity. */
    void answerWeibo(int errCode) throws Exception {
        // Resolving the SDK action inside the app's package checks that the manifest maps it to
        // SinaShareActivity.
        Intent answer = new Intent(WBConstants.ACTION_SDK_REQ_ACTIVITY).setPackage(app.getPackageName())
                .putExtra(WBConstants.RESP_ERRCODE, errCode);
        ComponentName c = answer.resolveActivity(app.getPackageManager());
        assertEquals(SinaShareActivity.class.getName(), c.getClassName());
        Robolectric.buildActivity(SinaShareActivity.class, answer.setComponent(c)).setup();
        AppRunner.idle(200);
    }

    /** The push SDK's pass-through broadcast. */
    void push(String payload) throws Exception {
        // Mimics the push SDK's message broadcast, with the payload as UTF-8 bytes and fixed task
        // and message ids.
        app.sendBroadcast(new Intent(PushManager.ACTION).putExtra("action", PushConsts.GET_MSG_DATA)
                .putExtra("taskid", "t").putExtra("messageid", "m").putExtra("payload", payload.getBytes("UTF-8")));
        AppRunner.idle(200);
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
    /**
     * Collects the platforms of sharePic actions logged for action id 3101, the id
     * openResult(false) passes.
     */
    String sharesLogged() {
        TreeSet<String> platforms = new TreeSet<>();
        for (StandInServer.Action a : runner.server.getActions()) {
            if (a.name.equals("sharePic") && a.actionId.equals("3101")) {
                platforms.add(a.expand);
            }
        }
        return platforms.toString();
    }

    void click(View root, int id) throws Exception {
        // Clears earlier starts, so next() returns only what this click started.
        shadowOf(app).clearNextStartedActivities();
        root.findViewById(id).performClick();
        // Lets the click's posted work run before the caller checks its effects.
        AppRunner.idle(300);
    }

    /** The web page over the result; the fragment list reuses freed slots, so its order is not the screen's. */
    WebFragment page() {
        // Goes by visibility, not position, because the list's order need not follow the screen.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebFragment && f.isVisible()) {
                return (WebFragment) f;
            }
        }
        return null;
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The message shown since the last call, or "" if none; each message is read once. */
    String toast() {
        // Messages go to the text_toast view; clearing it afterwards makes the next read see only
        // newer text.
        TextView toast = activity.findViewById(R.id.text_toast);
        String text = toast.getText().toString();
        toast.setText("");
        return text;
    }

    static String jpeg(String name, int color) throws Exception {
        // A 300 by 400 bitmap filled with one colour, compressed as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(FileUtils.getPicturesDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** The view showing text, or with text null a list with its adapter set. */
    static View find(View view, String text) {
        // With text null, a match is a RecyclerView with an adapter; otherwise it is a TextView
        // whose text equals the string exactly.
        if (text == null ? view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                : view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches depth-first in child order and returns the first match; leaves and views with
        // no match give null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
