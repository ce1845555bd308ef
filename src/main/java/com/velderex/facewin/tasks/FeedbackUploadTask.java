/*
 * Sends user feedback on its own thread. The image at imagePath is uploaded through PicUploader
 * first, and a JSON post with nickname, contact, opinion and the uploaded image object then goes
 * to the opinion endpoint. startUpload is the way to run it, since start() is overridden to do
 * nothing. On each path that finishes, the callback receives one result on the worker thread and
 * is then cleared.
 */
package com.velderex.facewin.tasks;

import android.content.Context;

import com.velderex.facewin.api.ApiEndpoints;
import com.velderex.facewin.datas.models.PicObject;
import com.velderex.facewin.datas.responses.BaseResponse;
import com.velderex.facewin.repository.PicUploader;
import com.velderex.facewin.util.JsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Response;

import org.json.JSONObject;

public class FeedbackUploadTask extends Thread {

    PicUploader store;
    Context context;
    UploadCallback callback;

    String nickname;
    String contact;
    String opinion;
    String imagePath;

    /**
     * Set only inside run, so it stays false briefly after startUpload returns.
     */
    boolean running = false;

    public interface UploadCallback {

        void onResult(boolean result);

    }

    public FeedbackUploadTask(Context context) {
        // Only the application context is kept, and the uploader is built from it.
        this.context = context.getApplicationContext();

        store = new PicUploader(this.context);
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public boolean isRunning() {
        return running;
    }

    public void startUpload(String nickname, String contact, String opinion, String imagePath) {
        this.nickname = nickname;
        this.contact = contact;
        this.opinion = opinion;
        this.imagePath = imagePath;

        // Calls Thread.start directly, bypassing the no-op override below. A second call throws
        // IllegalThreadStateException.
        super.start();
    }

    @Override
    @Deprecated
    public synchronized void start() {
        // disable it
    }

    @Override
    public void run() {
        super.run();
        running = true;

        store.setFilePath(imagePath);
        final PicObject imgObject = store.upload();
        // If the image upload fails, the task ends without contacting the opinion endpoint.
        if (imgObject == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            callback = null;
            running = false;
            return;
        }

        boolean succeed = false;
        try {
            JSONObject json = new JSONObject();
            json.put("nickname", nickname);
            json.put("contact", contact);
            json.put("opinion", opinion);
            json.put("img", JsonUtils.toJson(imgObject));

            String url = ApiEndpoints.getOpinionUrl();
            Response response = OkHttpUtils.postString().url(url).content(json.toString()).build().execute();
            // succeed needs both a 2xx status and isOk() in the parsed body. Any exception,
            // including a JSON error, leaves it false.
            if (response.isSuccessful()) {
                String res = response.body().string();
                BaseResponse resp = JsonUtils.fromJson(res, BaseResponse.class);
                succeed = resp.isOk();
            }
            response.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (succeed) {
            if (callback != null) {
                callback.onResult(true);
            }
            running = false;
            callback = null;
        } else {
            if (callback != null) {
                callback.onResult(false);
            }
            running = false;
            callback = null;
        }
    }

}
