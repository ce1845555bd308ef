/*
 * Wraps a list of CarouselObject entries and can be passed in a Parcel.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 首页广告的一页。
 */
public class HomeAdContentObject implements Parcelable {
    private ArrayList<CarouselObject> listData;

    public HomeAdContentObject() {
    }

    public ArrayList<CarouselObject> getListData() {
        return listData;
    }

    public void setListData(ArrayList<CarouselObject> listData) {
        this.listData = listData;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected HomeAdContentObject(Parcel in) {
        // 0x01 means the list follows and is rebuilt with CarouselObject's class loader; any other
        // byte leaves listData null.
        if (in.readByte() == 0x01) {
            listData = new ArrayList<CarouselObject>();
            in.readList(listData, CarouselObject.class.getClassLoader());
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
        // The marker byte is always written, so null and empty lists stay distinct after the round
        // trip.
        if (listData == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(listData);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<HomeAdContentObject> CREATOR = new Parcelable.Creator<HomeAdContentObject>() {
        @Override
        public HomeAdContentObject createFromParcel(Parcel in) {
            return new HomeAdContentObject(in);
        }

        @Override
        public HomeAdContentObject[] newArray(int size) {
            return new HomeAdContentObject[size];
        }
    };
}
