/*
 * Holds the version upgrade reply, base fields plus one AppUpdateObject, and carries it through an
 * Android Parcel. The protected constructor, reached through CREATOR, reads base fields then obj,
 * the same order writeToParcel writes them.
 */
package com.velderex.facewin.datas.responses;

import android.os.Parcel;

import com.velderex.facewin.datas.models.AppUpdateObject;

/**
 * 版本升级添加
 */
public class VersionResponse extends BaseResponse{


    private AppUpdateObject obj;

    public VersionResponse() {
    }

    protected VersionResponse(Parcel in) {
        super(in);
        obj = (AppUpdateObject)in.readValue(AppUpdateObject.class.getClassLoader());
    }

    public AppUpdateObject getObj() {
        return obj;
    }

    public void setObj(AppUpdateObject obj) {
        this.obj = obj;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(obj);
    }

    public static final Creator<VersionResponse> CREATOR = new Creator<VersionResponse>() {
        @Override
        public VersionResponse createFromParcel(Parcel in) {
            return new VersionResponse(in);
        }

        @Override
        public VersionResponse[] newArray(int size) {
            return new VersionResponse[size];
        }
    };
}
