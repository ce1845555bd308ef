/*
 * Wraps a list of PicObject images and can be passed in a Parcel.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 封面广告，只用第一张图。
 */
public class CoverAdObject implements Parcelable {
    private ArrayList<PicObject> listData;

    public CoverAdObject() {
    }

    public ArrayList<PicObject> getListData() {
        return listData;
    }

    public void setListData(ArrayList<PicObject> listData) {
        this.listData = listData;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CoverAdObject(Parcel in) {
        // The presence byte comes first: 0x01 means the list follows, anything else leaves
        // listData null.
        if (in.readByte() == 0x01) {
            listData = new ArrayList<PicObject>();
            in.readList(listData, PicObject.class.getClassLoader());
        } else {
            listData = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list still writes one marker byte, so reader and writer stay aligned.
        if (listData == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(listData);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CoverAdObject> CREATOR = new Parcelable.Creator<CoverAdObject>() {
        @Override
        public CoverAdObject createFromParcel(Parcel in) {
            return new CoverAdObject(in);
        }

        @Override
        public CoverAdObject[] newArray(int size) {
            return new CoverAdObject[size];
        }
    };
}
