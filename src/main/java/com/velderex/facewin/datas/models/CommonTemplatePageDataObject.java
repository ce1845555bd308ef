/*
 * Wraps the list of template categories for one template page and can be passed in a Parcel, with
 * each CommonTemplateDataObject nested in turn.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 通用模板页（五官、发型、造型）：按分类分组的模板。
 */
public class CommonTemplatePageDataObject implements Parcelable {
    private ArrayList<CommonTemplateDataObject> listData;

    public CommonTemplatePageDataObject() {
    }

    public ArrayList<CommonTemplateDataObject> getListData() {
        return listData;
    }

    public void setListData(ArrayList<CommonTemplateDataObject> listData) {
        this.listData = listData;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CommonTemplatePageDataObject(Parcel in) {
        // A 0x01 marker means the list follows; otherwise listData stays null, so a null list
        // survives the round trip.
        if (in.readByte() == 0x01) {
            listData = new ArrayList<CommonTemplateDataObject>();
            in.readList(listData, CommonTemplateDataObject.class.getClassLoader());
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
        // Null writes only the 0x00 marker, and the reader then skips readList.
        if (listData == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(listData);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CommonTemplatePageDataObject> CREATOR = new Parcelable.Creator<CommonTemplatePageDataObject>() {
        @Override
        public CommonTemplatePageDataObject createFromParcel(Parcel in) {
            return new CommonTemplatePageDataObject(in);
        }

        @Override
        public CommonTemplatePageDataObject[] newArray(int size) {
            return new CommonTemplatePageDataObject[size];
        }
    };
}
