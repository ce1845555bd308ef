/*
 * Holds a url string and two int sizes, w and h, and parcels them as string, int, int. The Parcel
 * constructor reads them in that same order when CREATOR is called.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一张图片：地址和宽高（像素）。
 */
public class PicObject implements Parcelable {
    private String url;
    /**
     * w and h stay 0 until set, so a reader sees 0 for any picture whose size was never filled in.
     */
    private int w;
    private int h;

    public PicObject() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected PicObject(Parcel in) {
        url = in.readString();
        w = in.readInt();
        h = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts a null url, and readString gives that null back.
        dest.writeString(url);
        dest.writeInt(w);
        dest.writeInt(h);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PicObject> CREATOR = new Parcelable.Creator<PicObject>() {
        @Override
        public PicObject createFromParcel(Parcel in) {
            return new PicObject(in);
        }

        @Override
        public PicObject[] newArray(int size) {
            return new PicObject[size];
        }
    };
}
