/*
 * Wraps a list of TemplateObject entries and can be passed in a Parcel.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 发型页的模板列表（只在已不用的 HairPageResponse 里）。
 */
public class HairPageDataObject implements Parcelable {
    private ArrayList<TemplateObject> data;

    public HairPageDataObject() {
    }

    public ArrayList<TemplateObject> getData() {
        return data;
    }

    public void setData(ArrayList<TemplateObject> data) {
        this.data = data;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected HairPageDataObject(Parcel in) {
        // 0x01 means the list follows; any other byte keeps data null rather than empty.
        if (in.readByte() == 0x01) {
            data = new ArrayList<TemplateObject>();
            in.readList(data, TemplateObject.class.getClassLoader());
        } else {
            data = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The marker byte is always written, so the reader can tell a null list from an empty one.
        if (data == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(data);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<HairPageDataObject> CREATOR = new Parcelable.Creator<HairPageDataObject>() {
        @Override
        public HairPageDataObject createFromParcel(Parcel in) {
            return new HairPageDataObject(in);
        }

        @Override
        public HairPageDataObject[] newArray(int size) {
            return new HairPageDataObject[size];
        }
    };
}
