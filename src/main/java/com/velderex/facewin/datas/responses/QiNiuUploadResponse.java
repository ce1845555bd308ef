/*
 * Plain holder for an upload reply, an error string and a PicObject; unlike the other replies here
 * it neither extends BaseResponse nor handles Parcels.
 */
package com.velderex.facewin.datas.responses;

import com.velderex.facewin.datas.models.PicObject;

public class QiNiuUploadResponse {

    private String error;

    private PicObject obj;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public PicObject getObj() {
        return obj;
    }

    public void setObj(PicObject obj) {
        this.obj = obj;
    }
}
