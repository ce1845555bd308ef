/*
 * Does process-wide setup at application start. It sets up analytics and crash reporting, one
 * OkHttp client with request logging that OkHttpUtils and the Fresco image loader share, and the
 * choice of API environment.
 */
package com.velderex.facewin;

import android.app.Application;

import com.velderex.facewin.api.ApiEndpoints;
import com.velderex.facewin.repository.Analytics;
import com.velderex.facewin.repository.AppSettings;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.util.SystemUtils;
import com.velderex.mdlfresco.FrescoLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import okhttp3.OkHttpClient;

public class FaceWinApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Processes that SystemUtils reports as remote skip all of the setup below.
        if (SystemUtils.isRemoteProcess(this)) return;

        Analytics.initUmeng(this);
        Analytics.initCrashReport(this);


        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new LoggerInterceptor("FaceWin", true))
                .build();
        OkHttpUtils.initClient(okHttpClient);

        FrescoLoader.initialize(this, FileUtils.getImageCacheDir(this), new OkHttpNetworkFetcher(okHttpClient));

        // Only debuggable builds read the environment from AppSettings; every other build is
        // pinned to environment 0.
        if (SystemUtils.isDebuggable(this)){
            ApiEndpoints.setEnvironment(AppSettings.getEnvironmentType(this));
        }else {
            ApiEndpoints.setEnvironment(0);
        }


    }
}
