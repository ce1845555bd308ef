/*
 * Holds an int type and three strings, url, title and content, and carries them through a Parcel.
 * writeToParcel writes the int first and then the strings in field order, and the Parcel
 * constructor, called through CREATOR, reads them back the same way. Adding a field therefore
 * means changing both places in step.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送消息：type 1 点开后打开 url，2 只在应用不在前台时通知，-1 不通知；title 和 content 显示在通知里。
 */
public class PushObject implements Parcelable {
    /**
     * When the empty constructor is used and setType is never called, type defaults to 0, a value
     * that the class comment does not list.
     */
    private int type;
    private String url;
    private String title;
    private String content;

    public PushObject() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected PushObject(Parcel in) {
        type = in.readInt();
        url = in.readString();
        title = in.readString();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int goes first, so a reader that expects a string here would misread the whole
        // record.
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(content);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PushObject> CREATOR = new Parcelable.Creator<PushObject>() {
        @Override
        public PushObject createFromParcel(Parcel in) {
            return new PushObject(in);
        }

        @Override
        public PushObject[] newArray(int size) {
            return new PushObject[size];
        }
    };
}
