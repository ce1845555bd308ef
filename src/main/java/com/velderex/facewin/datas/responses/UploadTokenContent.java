/*
 * Holds a single uptoken string, which stays null until setUptoken is called. The class is not
 * Parcelable.
 */
package com.velderex.facewin.datas.responses;

/**
 * 上传凭证。
 */
public class UploadTokenContent {
    private String uptoken;

    public UploadTokenContent() {
    }

    public String getUptoken() {
        return uptoken;
    }

    public void setUptoken(String uptoken) {
        this.uptoken = uptoken;
    }
}
