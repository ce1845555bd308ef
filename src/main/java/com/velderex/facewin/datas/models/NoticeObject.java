/*
 * Three long values, hid, startTime and endTime, travel through a Parcel as three longs in a fixed
 * order. CREATOR calls the Parcel constructor, which reads them back in that same order.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * "新"角标的通知：hid 对应按钮 id，startTime 和 endTime 以秒计。
 */
public class NoticeObject implements Parcelable {
    /**
     * Primitive fields default to 0, so an object built with the empty constructor parcels as
     * three zeros rather than failing.
     */
    private long hid;
    private long startTime;
    private long endTime;

    public NoticeObject() {
    }

    public long getHid() {
        return hid;
    }

    public void setHid(long hid) {
        this.hid = hid;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected NoticeObject(Parcel in) {
        hid = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel carries no field names, so reading these longs in a different order would
        // silently mix up the values.
        dest.writeLong(hid);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<NoticeObject> CREATOR = new Parcelable.Creator<NoticeObject>() {
        @Override
        public NoticeObject createFromParcel(Parcel in) {
            return new NoticeObject(in);
        }

        @Override
        public NoticeObject[] newArray(int size) {
            return new NoticeObject[size];
        }
    };
}
