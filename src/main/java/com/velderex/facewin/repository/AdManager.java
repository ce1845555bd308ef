/*
 * Caches one cover ad picture and decides when it may be shown, keeping the last show time and the
 * last picture's URL hash in the private "ad.fw" preferences. fetchAdCover requests the ad info
 * synchronously, saves the raw JSON to "ad_cover.fw", and passes the first picture to
 * downloadAdPicture, which stores the image under the MD5 of its URL. getCachedAdPath reads that
 * saved JSON back and returns the file's path once the wait since the last show has passed and the
 * file decodes to a positive size. Otherwise it asks the shared load thread to refresh.
 * clearShowTime resets the wait, so a newly downloaded picture can show at once.
 */
package com.velderex.facewin.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.velderex.facewin.api.ApiEndpoints;
import com.velderex.facewin.datas.models.CoverAdObject;
import com.velderex.facewin.datas.models.PicObject;
import com.velderex.facewin.datas.responses.CoverAdResponse;
import com.velderex.facewin.tasks.AdCoverLoadThread;
import com.velderex.facewin.util.DeviceInfo;
import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.util.JsonUtils;
import com.velderex.facewin.util.Md5Utils;
import com.velderex.facewin.util.SystemUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Response;

public class AdManager {

    /**
     * Every preference read and write in this class goes through this single private file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("ad.fw", Context.MODE_PRIVATE);
    }

    public static long getLastShowTime(Context context) {
        if (context != null) {
            return getPreferences(context).getLong("lastShowTime", 0);
        } else
            return 0;
    }

    public static void recordShowTime(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            editor.putLong("lastShowTime", System.currentTimeMillis()).commit();
        }
    }

    public static void saveLastAdMd5(Context context, String md5) {
        if (context != null) {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            editor.putString("lastAdMd5", md5).commit();
        }
    }

    public static String getLastAdMd5(Context context) {
        if (context != null) {
            return getPreferences(context).getString("lastAdMd5", "");
        }
        return "";
    }

    /**
     * check the saved ad image path and return null if not exists
     */
    public static String getCachedAdPath(Context context) {
        if (context == null)
            return null;
        // The wait between shows is one day; debuggable builds shorten it to 100000 ms, about 100
        // seconds.
        long interval = DateUtils.DAY_IN_MILLIS;
        if (SystemUtils.isDebuggable(context)) {
            interval = 100000;
        }
        long lastShowTime = getLastShowTime(context);
        long now = System.currentTimeMillis();
        // With no recorded show the stored time is 0, so the check passes at once, for example on
        // first launch or after clearShowTime.
        if (now - lastShowTime >= interval) {
            // load the saved ad response from disk
            CoverAdResponse response = loadCoverResponse(context);
            if (response != null && response.isOk()) {
                CoverAdObject obj = response.getObj();
                if (obj != null) {
                    ArrayList<PicObject> listData = obj.getListData();
                    if (listData != null && listData.size() > 0) {
                        // Only the first picture is ever used, and its file name is the MD5 of its
                        // URL, the same name downloadAdPicture writes.
                        PicObject picObject = listData.get(0);
                        String url = picObject.getUrl();
                        String md5 = Md5Utils.md5String(url);
                        File dir = FileUtils.getCoverAdDir(context);
                        File target = new File(dir, md5);
                        int[] imageSize = ImageUtils.getImageSize(target.getAbsolutePath());
                        int w = imageSize[0];
                        int h = imageSize[1];
                        // A missing or partly written file gives no positive width and height, so
                        // it counts as absent and a reload is started.
                        if (w > 0 && h > 0) {
                            return target.getAbsolutePath();
                        } else {
                            refreshAdAsync(context);
                            return null;
                        }
                    }
                }
            }
            // A missing, unparsable or empty saved response also triggers a refresh, so the next
            // call may find a picture.
            refreshAdAsync(context);

        } else {
            // Even inside the waiting period the cache is refreshed in the background, so a newer
            // ad is ready when the period ends.
            refreshAdAsync(context);
        }
        return null;
    }

    /**
     * start the background load thread if needed
     */
    public static void refreshAdAsync(final Context context) {
        // The thread is started only when isFinished reports false; a finished instance is left
        // alone.
        AdCoverLoadThread loadThread = AdCoverLoadThread.getInstance(context);
        if (!loadThread.isFinished())
            loadThread.start();
    }

    /**
     * download the pic object to local dir
     */
    public static void downloadAdPicture(Context context, PicObject pic) {
        InputStream is = null;
        FileOutputStream outputStream = null;
        String url = pic.getUrl();
        String md5 = Md5Utils.md5String(url);
        // check if md5 of ad image changed
        String lastAdMd5 = AdManager.getLastAdMd5(context);
        File dir = FileUtils.getCoverAdDir(context);
        // A different hash means the server now points at a different picture than the one last
        // downloaded.
        final boolean diff = !md5.equals(lastAdMd5);
        // clear files if ad image changed
        if (diff) {
            FileUtils.deleteDirectory(dir.getAbsolutePath(), false);
        }
        File target = new File(dir, md5);
        // The new hash is saved before the download, so the next call compares against this
        // picture even if the download fails.
        AdManager.saveLastAdMd5(context, md5);
        int[] imageSize = ImageUtils.getImageSize(target.getAbsolutePath());
        int w = imageSize[0];
        int h = imageSize[1];
        // An existing file that already decodes with a positive size is kept, and no network
        // request is made.
        if (w > 0 && h > 0) {
            return;
        }
        try {
            // The request runs synchronously, so this method blocks its caller until the body is
            // read.
            Response response = OkHttpUtils.get().url(url).build().execute();
            if (response.isSuccessful()) {
                // The body is copied to the target file in 2048-byte chunks until read returns -1.
                byte[] buf = new byte[2048];
                int len = 0;
                try {

                    is = response.body().byteStream();
                    outputStream = new FileOutputStream(target);
                    while ((len = is.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
                    }
                    outputStream.flush();

                    // Removing the show time only when the picture changed lets the new ad pass
                    // getCachedAdPath's wait check right away.
                    if (diff)
                        AdManager.clearShowTime(context);
                    return;
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (outputStream != null)
                            outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Only reached for an unsuccessful status, since the success path returns after
            // closing both streams.
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A download broken off midway leaves no part of the picture to be taken as complete.
            target.delete();
        }
    }

    /**
     * fetch the cover ad info, save it and download its image
     */
    public static void fetchAdCover(final Context context) {
        // Sends the device header map with the ad request; execute blocks, so this must run off
        // the main thread.
        RequestCall requestCall = OkHttpUtils.get()
                .headers(DeviceInfo.getHeaderMap(context))
                .url(ApiEndpoints.getAdPageUrl()).build();
        try {
            Response response = requestCall.execute();
            if (response.isSuccessful()) {
                String string = response.body().string();
                CoverAdResponse rsp = JsonUtils.fromJson(string, CoverAdResponse.class);
                if (rsp.isOk()) {
                    // The raw body is saved before the image download, so loadCoverResponse can
                    // read it even if the download fails.
                    AdManager.saveCoverResponse(context, string);
                    CoverAdObject obj = rsp.getObj();
                    if (obj != null) {
                        ArrayList<PicObject> listData = obj.getListData();
                        if (listData != null && listData.size() > 0) {
                            PicObject pic = listData.get(0);
                            downloadAdPicture(context, pic);
                        }
                    }
                }

            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the key makes getLastShowTime return its default of 0.
     */
    public static void clearShowTime(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            editor.remove("lastShowTime").commit();
        }
    }

    /**
     * get CoverAdResponse saved on disk
     */
    public static CoverAdResponse loadCoverResponse(Context context) {
        // Returns null when the file is missing or empty; the JSON is parsed again on every call.
        File dir = FileUtils.getDataDir(context);
        File target = new File(dir, "ad_cover.fw");
        if (target.exists()) {
            String responseString = FileUtils.readFileToString(target);
            if (!TextUtils.isEmpty(responseString))
                return JsonUtils.fromJson(responseString, CoverAdResponse.class);
        }
        return null;
    }

    /**
     * save body string of CoverAdResponse to disk
     */
    public static void saveCoverResponse(Context context, String rsp) {
        File dir = FileUtils.getDataDir(context);
        File target = new File(dir, "ad_cover.fw");

        FileUtils.writeStringToFile(rsp, target);
    }

    /**
     * clear ad preferences and delete the ad info cache file
     */
    public static void clearAdCache(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            // Clearing drops both the show time and the stored picture hash; picture files in the
            // ad directory are not deleted here.
            editor.clear().commit();
        }

        File dir = FileUtils.getDataDir(context);
        File target = new File(dir, "ad_cover.fw");
        if (target.exists())
            target.delete();
    }
}
