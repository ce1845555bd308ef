/*
 * Parcelable wrapper around a list of TemplateObject entries. The list is written after a one-byte
 * presence flag, so a null list comes back as null rather than as an empty list.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TemplateDataObject implements Parcelable {

    private ArrayList<TemplateObject> data;

    public TemplateDataObject() {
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
        // The write order is the flag byte, then the list, and the Parcel constructor must read
        // them back in the same order.
        if (data == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.data);
        }
    }

    protected TemplateDataObject(Parcel in) {
        // Flag 1 means a list follows, and any other byte leaves data null. The TemplateObject
        // class loader lets readList rebuild the elements.
        if (in.readByte() == 1) {
            this.data = new ArrayList<TemplateObject>();
            in.readList(this.data, TemplateObject.class.getClassLoader());
        } else {
            this.data = null;
        }
    }

    public static final Creator<TemplateDataObject> CREATOR = new Creator<TemplateDataObject>() {
        @Override
        public TemplateDataObject createFromParcel(Parcel source) {
            return new TemplateDataObject(source);
        }

        @Override
        public TemplateDataObject[] newArray(int size) {
            return new TemplateDataObject[size];
        }
    };
}
