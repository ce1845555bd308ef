/*
 * Holds an upload token reply: base fields plus one UploadTokenContent, exposed through a plain
 * getter and setter.
 */
package com.velderex.facewin.datas.responses;

/**
 * UploadTokenResponse object
 */
public class UploadTokenResponse extends BaseResponse {

    public UploadTokenContent getObj() {
        return obj;
    }

    public void setObj(UploadTokenContent obj) {
        this.obj = obj;
    }

    private UploadTokenContent obj;
}
