/*
 * Runs the settings screen. It shows the cache size, clears the cache, and opens the about,
 * feedback, upload and store pages. In debuggable builds it also lets the user switch the API
 * environment and download a test build. Cache work runs on CacheSizeTask and CleanupThread, whose
 * callbacks post the applyCacheSize and applyCacheCleared runnables through a main-looper handler.
 * onDestroyView() detaches both callbacks, removes pending runnables and nulls the handler, so
 * late results are dropped. The computed size survives recreation through saved state.
 */
package com.velderex.facewin.fragments;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.velderex.facewin.R;
import com.velderex.facewin.api.ApiEndpoints;
import com.velderex.facewin.datas.models.SettingDataObject;
import com.velderex.facewin.datas.responses.SettingResponse;
import com.velderex.facewin.repository.AppSettings;
import com.velderex.facewin.repository.VersionManager;
import com.velderex.facewin.tasks.CacheSizeTask;
import com.velderex.facewin.tasks.CleanupThread;
import com.velderex.facewin.util.SystemUtils;
import com.velderex.facewin.views.AnimatorEndListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class SettingFragment extends BaseFragment{

    public static SettingFragment newInstance(SettingResponse settingData) {
        SettingFragment f = new SettingFragment();
        Bundle b = new Bundle();
        b.putParcelable("data", settingData);
        f.setArguments(b);
        return f;
    }

    /**
     * Unwrapped from the SettingResponse argument in onViewCreated(). feedback() does nothing
     * while it is null.
     */
    SettingDataObject settingData;

    @BindView(R.id.linear_tip)
    View clearCacheTip;
    @BindView(R.id.text_new)
    View newTip;
    @BindView(R.id.text_cache)
    TextView textCache;
    @BindView(R.id.setting_environment)
    View environment;
    @BindView(R.id.text_environment)
    TextView textEnvironment;
    @BindView(R.id.setting_install_test_app)
    View installTestApp;

    /**
     * Each task field is non-null only while its work is in flight. clearCache() refuses to start
     * while either one is set.
     */
    CacheSizeTask cacheSizeTask;
    CleanupThread cacheClearTask;

    /**
     * Created in onViewCreated() and nulled in onDestroyView(). Callbacks copy it to a local
     * before using it.
     */
    Handler handler;

    /**
     * The last known size text. It becomes "0B" after a successful clear and is restored from
     * saved state so the size need not be computed again.
     */
    String cacheSize;

    @Override
    protected String getPageName() {
        return "Setting";
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing data argument makes getObj() throw, so the fragment has to be created through
        // newInstance().
        settingData = ((SettingResponse)getArguments().getParcelable("data")).getObj();
        handler = new Handler(Looper.getMainLooper());
        if(savedInstanceState != null){
            // Key must match the one written in onSaveInstanceState(). An empty or missing value makes the size be
            // computed again below.
            cacheSize = savedInstanceState.getString("screenSize", "");
        }
        // The result is posted to the main looper before it touches the view. If handler is
        // already null (after onDestroyView), the result is dropped.
        if(TextUtils.isEmpty(cacheSize)){
            cacheSizeTask = new CacheSizeTask(getContext());
            cacheSizeTask.setCallback(new CacheSizeTask.CacheSizeCallback() {
                @Override
                public void onSizeComputed(String size) {
                    cacheSize = size;
                    Handler h = handler;
                    if(h != null) {
                        h.post(applyCacheSize);
                    }
                }
            });
            // Left blank until the computed value is posted.
            textCache.setText("");
            cacheSizeTask.start();
        }else {
            textCache.setText(cacheSize);
        }
        // The tip starts hidden, and applyCacheCleared fades it in and out.
        clearCacheTip.setAlpha(0);
        if(SystemUtils.isDebuggable(getContext())){
            environment.setVisibility(View.VISIBLE);
            installTestApp.setVisibility(View.VISIBLE);
            int environmentType = AppSettings.getEnvironmentType(getContext());
            textEnvironment.setText(ApiEndpoints.getEnvironmentName(environmentType));
        }else{
            environment.setVisibility(View.GONE);
            installTestApp.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Each task's callback is detached before the field is nulled, so a late result cannot
        // reach this instance. removeCallbacks drops any runnable that was already posted.
        if(clearCacheTip != null) {
            clearCacheTip.animate().cancel();
        }
        if(cacheSizeTask != null){
            cacheSizeTask.setCallback(null);
            cacheSizeTask = null;
        }
        if(cacheClearTask != null){
            cacheClearTask.setListener(null);
            cacheClearTask = null;
        }
        if(handler != null) {
            handler.removeCallbacks(applyCacheSize);
            handler.removeCallbacks(applyCacheCleared);
            handler = null;
        }
        super.onDestroyView();
    }

    Runnable applyCacheSize = new Runnable() {
        @Override
        public void run() {
            // Releasing the task here lets clearCache() start again.
            if(textCache != null){
                textCache.setText(cacheSize);
            }
            if(cacheSizeTask != null){
                cacheSizeTask.setCallback(null);
                cacheSizeTask = null;
            }
        }
    };

    Runnable applyCacheCleared = new Runnable() {
        @Override
        public void run() {
            if(clearCacheTip != null){
                // Fades the tip in, then out after a 1500 ms delay. The second step sets the
                // listener to null so the end handler does not run again.
                clearCacheTip.animate()
                        .setStartDelay(0)
                        .alpha(1)
                        .setListener(new AnimatorEndListener() {
                            @Override
                            public void onAnimationEnd(Animator a) {
                                if(clearCacheTip != null) {
                                    clearCacheTip.animate()
                                            .setStartDelay(1500)
                                            .alpha(0)
                                            .setListener(null);
                                }
                            }
                        });
                cacheSize = "0B";
                textCache.setText(cacheSize);
            }
            // On success, this release is what lets clearCache() run again.
            if(cacheClearTask != null){
                cacheClearTask.setListener(null);
                cacheClearTask = null;
            }
        }
    };

    @Override
    @OnClick(R.id.back_btn)
    public void back() {
        super.back();
    }

    @OnClick(R.id.presentation_btn)
    void about() {
        if(isResumed()){
            AboutFragment f = new AboutFragment();
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right)
                    .add(R.id.container, f)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @OnClick(R.id.setting_feedback)
    void feedback() {
        // Falls back to built-in scheme and web link values when the settings data leaves either
        // one empty.
        if(settingData != null) {
            String url = settingData.getFacewinWeiboFeedbackUrl();
            String scheme = settingData.getFacewinWeiboFeedbackScheme();
            openLink(TextUtils.isEmpty(scheme)?"sinaweibo://detail?mblogid=1234567890123456":scheme, TextUtils.isEmpty(url)?"http://m.weibo.cn/1234567890/1234567890123456":url);
        }
    }

    /**
     * Uses replace, unlike about(), so the settings view is removed while the upload screen shows
     * and comes back when the entry is popped.
     */
    @OnClick(R.id.setting_request_change)
    void shareStar() {
        if(isResumed()) {
            UploadInfoFragment f = UploadInfoFragment.newInstance();
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right)
                    .replace(R.id.container, f, "UpdateInfo")
                    .addToBackStack(null)
                    .commit();
        }
    }

    @OnClick(R.id.setting_delete_cache)
    void clearCache() {
        // Ignored while a size computation or another cleanup is still running.
        if(cacheSizeTask == null && cacheClearTask == null) {
            cacheClearTask = new CleanupThread(getContext());
            cacheClearTask.setListener(new CleanupThread.CleanupListener() {
                @Override
                public void onFinished(boolean success) {
                    // On failure, or once the handler is gone, the task is dropped here so another
                    // clear can start. On success, applyCacheCleared drops it. The fields are read
                    // once, as onDestroyView() may null them on the main thread meanwhile.
                    Handler h = handler;
                    if(success && h != null) {
                        h.post(applyCacheCleared);
                    }else{
                        CleanupThread task = cacheClearTask;
                        if(task != null){
                            task.setListener(null);
                            cacheClearTask = null;
                        }
                    }
                }
            });
            cacheClearTask.start();
        }
    }
    @OnClick(R.id.setting_environment)
    void setEnvironment(){
        new AlertDialog.Builder(getContext())
                .setItems(ApiEndpoints.getEnvironmentNames(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list position becomes the environment type: positions 1 and 2 map to
                        // themselves and any other position maps to 0.
                        int environmentType = 0;
                        switch(which){
                            case 1:{
                                environmentType = 1;
                                break;
                            }
                            case 2:{
                                environmentType = 2;
                                break;
                            }
                        }
                        AppSettings.resetForEnvironment(getContext(), environmentType);
                        showEnvChangeTipAndClose();
                    }
                })
                .create().show();
    }
    @OnClick(R.id.setting_install_test_app)
    void installTestApp(){
        // Every exit below, whether missing directory, error or response, calls dismissLoadingDialog() once to pair
        // with this showLoadingDialog().
        showLoadingDialog();
        // getExternalFilesDir returns null when shared storage is unavailable, and that case ends
        // here.
        File f = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if(f == null){
            showErrorMessage("下载测试包失败");
            dismissLoadingDialog();
            return;
        }
        // A timestamp in the name gives each download its own file.
        String name = "Facewin"+System.currentTimeMillis()+".apk";
        OkHttpUtils.get()
                .url("https://www.pgyer.com/apiv1/app/install?aId=YOUR_APP_ID&_api_key=YOUR_API_KEY")
                .build()
                .execute(new FileCallBack(f.getAbsolutePath(), name) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showErrorMessage("下载测试包失败");
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        dismissLoadingDialog();
                        // An exception while starting the installer is logged and shown.
                        if(isResumed()) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }catch (Exception e){
                                e.printStackTrace();
                                showErrorMessage("安装测试包失败");
                            }
                        }

                    }
                });
    }

    @OnClick(R.id.setting_rate)
    void rate() {
        try {
            // If no app handles market: links, startActivity throws ActivityNotFoundException and
            // the catch shows an error text.
            String url = "market://details?id="+getContext().getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            showErrorResource(R.string.setting_market_not_found);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every onResume(), so the badge follows changes made while the screen was away.
        // INVISIBLE keeps its layout space.
        if(VersionManager.hasNewVersion(getContext())) {
            newTip.setVisibility(View.VISIBLE);
        }else {
            newTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        // Key "screenSize" must match the read in onViewCreated().
        b.putString("screenSize", cacheSize);
    }
}
