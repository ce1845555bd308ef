/*
 * Uploads one local image file as a form POST to the upload URL from ApiEndpoints, fetching an
 * upload token first when needed. A caller sets filePath, calls upload and may then read
 * getStatusCode. The token is kept in AppSettings, so a later PicUploader instance reuses the last
 * one saved. upload first tries the saved token and, when the last request answered 401, forces a
 * fresh token and tries once more.
 */
package com.velderex.facewin.repository;

import android.content.Context;
import android.text.TextUtils;

import com.velderex.facewin.api.ApiEndpoints;
import com.velderex.facewin.datas.models.PicObject;
import com.velderex.facewin.datas.responses.QiNiuUploadResponse;
import com.velderex.facewin.datas.responses.UploadTokenResponse;
import com.velderex.facewin.util.JsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

/**
 * 七牛图片上传处理类
 */
public class PicUploader {

    /**
     * Set through setFilePath before upload; null or blank makes upload return null without
     * sending any request.
     */
    String filePath;

    /**
     * Read once in the constructor, so a later ApiEndpoints environment switch does not change the
     * URL of an existing instance.
     */
    String uploadUrl;
    /**
     * After a call this holds the last token-endpoint or upload response body, or an error JSON
     * built in prepareTokenAndUpload; upload parses it for the error text.
     */
    String uploadToken;

    Context context;    //仅为了访问 SharedPreference

    //响应状态码, 仅当调用 upload 之后有效
    int statusCode = -1;

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public PicUploader(Context context) {
        this.context = context;
        this.uploadUrl = ApiEndpoints.getUploadUrl();
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Set by upload only after a failure whose status code is not 401; left unchanged otherwise.
     */
    String errorMessage;

    public PicObject upload() {
        PicObject result = null;
        // A path made only of whitespace counts as absent.
        if (!(null == filePath || filePath.trim().length() == 0)) {
            result = prepareTokenAndUpload(false);

            if (result == null) {
                // statusCode holds the code of whichever request ran last, the token fetch or the
                // upload, so a 401 from either forces a new token. The retry's result is returned
                // as is, with no further attempt.
                if (getStatusCode() == 401) {
                    result = prepareTokenAndUpload(true);
                } else {
                    // At this point uploadToken holds the last response body, a built error JSON
                    // or nothing; errorMessage is read from it when it parses.
                    QiNiuUploadResponse errResp = JsonUtils.fromJson(getUploadToken(), QiNiuUploadResponse.class);
                    errorMessage = errResp != null ? errResp.getError() : null;
                }
            }
        }

        return result;
    }

    /**
     * The parameter shadows the field of the same name; the field is overwritten below with the
     * response body.
     */
    protected PicObject uploadFile(String uploadToken) throws IOException {
        PicObject result = null;

        File file = new File(filePath);

        PostFormBuilder builder = OkHttpUtils.post().url(uploadUrl);
        builder.addFile("file", file.getName(), file);

        // An empty token sends the file with no token field.
        if (!TextUtils.isEmpty(uploadToken)) {
            builder.addParams("token", uploadToken);
        }

        Response resp = builder.build().execute();

        // The body is read before the success check, and statusCode is set for every reply, so a
        // 401 here reaches upload's retry.
        String buf = resp.body().string();
        setStatusCode(resp.code());
        if (resp.isSuccessful()) {
            setUploadToken(buf);
            if (!TextUtils.isEmpty(buf)) {
                // result becomes the obj of the parsed body; a non-2xx reply or an empty body
                // leaves it null.
                QiNiuUploadResponse uploadResponse = JsonUtils.fromJson(buf, QiNiuUploadResponse.class);
                result = uploadResponse.getObj();
            }
        }

        return result;
    }

    protected String loadSavedToken() {
        return AppSettings.getUploadToken(context);
    }

    protected void storeToken(String uploadToken) {
        AppSettings.saveUploadToken(context, uploadToken);
    }

    /**
     * 先尝试从已存在的 token 上传
     * @param forceUpdateToken  false 表示使用已有的 token，true 强制使用新生 token
     */
    protected PicObject prepareTokenAndUpload(boolean forceUpdateToken) {
        PicObject result = null;

        try {
            String uploadToken = loadSavedToken();

            // A new token is fetched when none is saved or the caller forces one; otherwise the
            // saved token is used unchecked and a rejection only shows up as the upload's status
            // code.
            if (TextUtils.isEmpty(uploadToken) || forceUpdateToken) {
                Response resp = OkHttpUtils.get().url(ApiEndpoints.getUploadTokenUrl()).build().execute();
                setStatusCode(resp.code());
                if (!resp.isSuccessful()) {
                    resp.close();
                    // statusCode keeps the token endpoint's code here, so a 401 from this request
                    // also leads to upload's single retry.
                    setUploadToken("{error: \"server error\"}");
                    return null;
                } else {
                    String responseBuf = resp.body().string();
                    setUploadToken(responseBuf);

                    UploadTokenResponse tokenResponse = JsonUtils.fromJson(responseBuf, UploadTokenResponse.class);
                    if (!tokenResponse.isOk()) {
                        // A reply that parses but is not ok wraps its message in the same error
                        // shape; statusCode stays at the endpoint's success code, so upload does
                        // not retry.
                        setUploadToken("{error: \"" + tokenResponse.getMessage() + "\"}");
                        return null;
                    } else {
                        uploadToken = tokenResponse.getObj().getUptoken();
                        // Saved before the upload runs, so later calls reuse this token even when
                        // the upload fails.
                        storeToken(uploadToken);
                    }
                }
            }

            result = uploadFile(uploadToken);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
}
