/*
 * Holds one template category (id, tab title, category key and its template list) and can be
 * passed in a Parcel. The list goes after a presence byte, so a null list and an empty list stay
 * distinct.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 通用模板页的一个分类：title 显示在标签上，character 标明分类（如 eye、longHair、cartoon）。
 */
public class CommonTemplateDataObject implements Parcelable {
    private long id;
    private String title;
    private String character;
    /**
     * May be null; the Parcel code keeps null as null rather than turning it into an empty list.
     */
    private ArrayList<TemplateObject> tempVos;

    public CommonTemplateDataObject() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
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
    protected CommonTemplateDataObject(Parcel in) {
        id = in.readLong();
        title = in.readString();
        character = in.readString();
        // 0x01 means a list follows; any other byte leaves tempVos null.
        if (in.readByte() == 0x01) {
            tempVos = new ArrayList<TemplateObject>();
            // TemplateObject's class loader lets readList rebuild the nested objects.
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
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(character);
        // The marker byte is written even for null, because the reader always consumes one byte
        // here.
        if (tempVos == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(tempVos);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CommonTemplateDataObject> CREATOR = new Parcelable.Creator<CommonTemplateDataObject>() {
        @Override
        public CommonTemplateDataObject createFromParcel(Parcel in) {
            return new CommonTemplateDataObject(in);
        }

        @Override
        public CommonTemplateDataObject[] newArray(int size) {
            return new CommonTemplateDataObject[size];
        }
    };
}
