/*
 * Carries the common template page reply, base fields plus one data object, and lets Android pass
 * it between components as a Parcel. The Parcel constructor, writeToParcel and CREATOR form one
 * round trip whose field order must match on both sides.
 */
package com.velderex.facewin.datas.responses;

import android.os.Parcel;

import com.velderex.facewin.datas.models.CommonTemplatePageDataObject;

/**
 * 通用模板页面的信息
 */
public class CommonTemplatePageResponse extends BaseResponse {


    /**
     * 通用模板页面的数据
     */
    private CommonTemplatePageDataObject obj;


    public CommonTemplatePageDataObject getObj() {
        return obj;
    }

    public void setObj(CommonTemplatePageDataObject obj) {
        this.obj = obj;
    }

    public CommonTemplatePageResponse() {
    }

    protected CommonTemplatePageResponse(Parcel in) {
        super(in);
        // Reads obj after the base fields, mirroring writeToParcel; readValue restores a null that
        // writeValue stored.
        obj = (CommonTemplatePageDataObject) in.readValue(CommonTemplatePageDataObject.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(obj);
    }

    public static final Creator<CommonTemplatePageResponse> CREATOR = new Creator<CommonTemplatePageResponse>() {
        @Override
        public CommonTemplatePageResponse createFromParcel(Parcel in) {
            return new CommonTemplatePageResponse(in);
        }

        @Override
        public CommonTemplatePageResponse[] newArray(int size) {
            return new CommonTemplatePageResponse[size];
        }
    };
}
