/*
 * Carries update information as plain fields and can be passed between components in a Parcel. The
 * getters and setters only store and return values; nothing here compares versions or acts on the
 * flags.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 版本升级信息。isForce 为 1 时强制升级，pop 为 1 时弹出提示，popTime 是这次提示的时间，
 * uploadLog 是更新说明。
 */
public class AppUpdateObject implements Parcelable {
    private int versionCode;
    private String version;
    private String dlUrl;
    /**
     * Stored as ints rather than booleans and passed through unchanged.
     */
    private int isForce;
    private int pop;
    private int popTime;
    private String uploadLog;

    public AppUpdateObject() {
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDlUrl() {
        return dlUrl;
    }

    public void setDlUrl(String dlUrl) {
        this.dlUrl = dlUrl;
    }

    public int getIsForce() {
        return isForce;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public int getPop() {
        return pop;
    }

    public void setPop(int pop) {
        this.pop = pop;
    }

    public int getPopTime() {
        return popTime;
    }

    public void setPopTime(int popTime) {
        this.popTime = popTime;
    }

    public String getUploadLog() {
        return uploadLog;
    }

    public void setUploadLog(String uploadLog) {
        this.uploadLog = uploadLog;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected AppUpdateObject(Parcel in) {
        versionCode = in.readInt();
        version = in.readString();
        dlUrl = in.readString();
        isForce = in.readInt();
        pop = in.readInt();
        popTime = in.readInt();
        uploadLog = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is versionCode, version, dlUrl, isForce, pop, popTime, uploadLog; a new
        // field must go in at the same position here and in the Parcel constructor.
        dest.writeInt(versionCode);
        dest.writeString(version);
        dest.writeString(dlUrl);
        dest.writeInt(isForce);
        dest.writeInt(pop);
        dest.writeInt(popTime);
        dest.writeString(uploadLog);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppUpdateObject> CREATOR = new Parcelable.Creator<AppUpdateObject>() {
        @Override
        public AppUpdateObject createFromParcel(Parcel in) {
            return new AppUpdateObject(in);
        }

        @Override
        public AppUpdateObject[] newArray(int size) {
            return new AppUpdateObject[size];
        }
    };
}
