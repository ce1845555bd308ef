/*
 * Checks the server for a newer app version and keeps the last reply as JSON in "version.fw" in
 * the data directory. checkForUpdate sends the platform, current version code and last pop time,
 * then saves the parsed reply through saveVersion, which also stores the reply's pop time.
 * hasNewVersion compares the saved version code with the installed one without any network call.
 * downloadApk hands the APK to the system download service and falls back to openUrl if that
 * fails.
 */
package com.velderex.facewin.repository;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.velderex.facewin.R;
import com.velderex.facewin.api.ApiEndpoints;
import com.velderex.facewin.datas.responses.VersionResponse;
import com.velderex.facewin.util.DeviceInfo;
import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.util.JsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

public class VersionManager {

    /**
     * write the version response into data file
     */
    public static void saveVersion(Context context, VersionResponse response) {
        String json = JsonUtils.toJson(response);
        File dataDir = FileUtils.getDataDir(context);
        File file = new File(dataDir, "version.fw");
        FileUtils.writeStringToFile(json, file);

        // The pop time is stored only when the reply has an object, and checkForUpdate sends it
        // back on the next request.
        if (response != null && response.getObj() != null)
            AppSettings.setNewVersionPopTime(context, response.getObj().getPopTime());
    }

    /**
     * load the previous fetched version file, which may or may not contain the newer version
     */
    public static VersionResponse loadVersion(Context context) {
        File dataDir = FileUtils.getDataDir(context);
        File file = new File(dataDir, "version.fw");
        String json = FileUtils.readFileToString(file);
        // A missing or unreadable file yields null, which hasNewVersion treats as no new version.
        if (json == null)
            return null;
        return JsonUtils.fromJson(json, VersionResponse.class);
    }

    /**
     * @return whether current app version is older than the version found
     */
    public static boolean hasNewVersion(Context context) {
        int currentVersionCode = DeviceInfo.getVersionCode(context);
        VersionResponse previous = VersionManager.loadVersion(context);
        // Only a strictly greater code counts; for example, a saved 12 against an installed 12
        // gives false.
        return previous != null && previous.getObj() != null
                && previous.getObj().getVersionCode() > currentVersionCode;
    }

    public static void checkForUpdate(final Context context, final UpdateCallback callback) {
        // The callback saves through the application context rather than the context passed in.
        final Context appContext = context.getApplicationContext();
        OkHttpUtils.get()
                .url(ApiEndpoints.getUpgradeUrl())
                .headers(DeviceInfo.getHeaderMap(context))
                .addParams("p", "android")
                .addParams("lastPopTime", "" + AppSettings.getNewVersionPopTime(appContext))
                .addParams("v", "" + DeviceInfo.getVersionCode(appContext))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String source, int id) {
                        // Every reply is saved as received, even one without a newer version, so
                        // the file always holds the latest answer.
                        VersionResponse response = JsonUtils.fromJson(source, VersionResponse.class);
                        VersionManager.saveVersion(appContext, response);
                        if (callback != null)
                            callback.onResult(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (callback != null)
                            callback.onFailure();
                    }
                });
    }

    public static void downloadApk(Context context, String url, String versionName) {
        // do in background by android downloadManager
        try {
            DownloadManager downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The notification stays visible while downloading, and the file is named from
            // versionName, so "2.1" becomes "2.1.apk" in the public Downloads directory.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    versionName + ".apk");
            downloadManager.enqueue(request);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing download service or a bad URL, falls back to opening
            // the URL in another app.
            openUrl(context, url);
        }
    }

    public static void deleteVersionCache(Context context) {
        File dataDir = FileUtils.getDataDir(context);
        File file = new File(dataDir, "version.fw");
        // Removes the saved reply that loadVersion and hasNewVersion read.
        if (file.exists()) {
            file.delete();
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);
            context.startActivity(intent);
            // The fade transition can only be applied when the context is an Activity; other
            // contexts just start the intent.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Shown when no app can open the URL or the intent fails for any other reason.
            Toast.makeText(context, R.string.download_apk_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * callback for VersionManager.checkForUpdate method
     */
    public interface UpdateCallback {
        public void onResult(VersionResponse response);

        public void onFailure();
    }
}
