/*
 * Holds one image's path, timestamp and selection flag and can be passed in a Parcel.
 */
package com.velderex.facewin.datas.gallery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册里的一张图：path 是图片路径，timestamp 是拍摄时间，selected 表示被选中。
 */
public class Item implements Parcelable {
    private String path;
    private long timestamp;
    private boolean selected;

    public Item() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Fields are read in the order writeToParcel writes them; the boolean travels as one byte, and
     * any nonzero value means true.
     */
    protected Item(Parcel in) {
        path = in.readString();
        timestamp = in.readLong();
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(timestamp);
        // Writes 1 for selected and 0 otherwise, matching the != 0 check on read.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
