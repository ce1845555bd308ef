/*
 * Wraps one list of TemplateObject and parcels it behind a presence byte. writeToParcel writes
 * 0x00 for a null list, or 0x01 followed by the list, and the Parcel constructor, reached through
 * CREATOR, reads that byte first to decide what follows.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 一个五官部位的模板列表（只在已不用的 OrganPageDataObject 里）。
 */
public class OrganObject implements Parcelable {
    private ArrayList<TemplateObject> tempVos;

    public OrganObject() {
    }

    public ArrayList<TemplateObject> getTempVos() {
        return tempVos;
    }

    public void setTempVos(ArrayList<TemplateObject> tempVos) {
        this.tempVos = tempVos;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected OrganObject(Parcel in) {
        if (in.readByte() == 0x01) {
            tempVos = new ArrayList<TemplateObject>();
            // readList fills the newly created list, using TemplateObject's class loader so that
            // each element can be rebuilt.
            in.readList(tempVos, TemplateObject.class.getClassLoader());
        } else {
            tempVos = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Without this flag byte, the reader could not tell a null list from an empty one.
        if (tempVos == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(tempVos);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<OrganObject> CREATOR = new Parcelable.Creator<OrganObject>() {
        @Override
        public OrganObject createFromParcel(Parcel in) {
            return new OrganObject(in);
        }

        @Override
        public OrganObject[] newArray(int size) {
            return new OrganObject[size];
        }
    };
}
