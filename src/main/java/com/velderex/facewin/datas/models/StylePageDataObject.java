/*
 * Carries a single list of TemplateObject entries through a Parcel, written as a presence byte
 * followed by the list when the byte is 0x01. The getter returns the stored list itself, so a
 * caller that changes it also changes this object.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StylePageDataObject implements Parcelable {
    private ArrayList<TemplateObject> data;

    public StylePageDataObject() {
    }

    protected StylePageDataObject(Parcel in) {
        // The flag keeps a null list null. With 0x01, a new empty ArrayList is filled in place
        // from the stream, and each entry is unparceled as a TemplateObject.
        if (in.readByte() == 0x01) {
            data = new ArrayList<TemplateObject>();
            in.readList(data, TemplateObject.class.getClassLoader());
        } else {
            data = null;
        }
    }

    public ArrayList<TemplateObject> getData() {
        return data;
    }

    public void setData(ArrayList<TemplateObject> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (data == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(data);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StylePageDataObject> CREATOR = new Parcelable.Creator<StylePageDataObject>() {
        @Override
        public StylePageDataObject createFromParcel(Parcel in) {
            return new StylePageDataObject(in);
        }

        @Override
        public StylePageDataObject[] newArray(int size) {
            return new StylePageDataObject[size];
        }
    };
}
