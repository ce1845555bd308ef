/*
 * Holds one folder's cover path, name, timestamp, item list, image count and selection flag, and
 * can be passed in a Parcel with its items nested. imageCount is a separate field, not derived
 * from items. Catalog.addItemToSection keeps it equal to items.size(), while setItems and direct
 * list edits leave it unchanged.
 */
package com.velderex.facewin.datas.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 相册里的一个文件夹：coverPath 是封面图路径，folderName 是文件夹名，imageCount 是图片数，selected 表示当前选中。
 */
public class Section implements Parcelable {
    private String coverPath;
    private String folderName;
    private long timestamp;
    /**
     * Starts as an empty list, so Catalog can add to it and the Parcel constructor can fill it in
     * place.
     */
    private ArrayList<Item> items = new ArrayList<>();
    private int imageCount;
    private boolean selected;

    public Section() {
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The read order must match writeToParcel exactly: the two strings, the timestamp, the typed
     * item list, the count, then the selection byte.
     */
    protected Section(Parcel in) {
        coverPath = in.readString();
        folderName = in.readString();
        timestamp = in.readLong();
        // readTypedList fills the list made by the field initializer, which runs before this
        // constructor body.
        in.readTypedList(items, Item.CREATOR);
        imageCount = in.readInt();
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(coverPath);
        dest.writeString(folderName);
        dest.writeLong(timestamp);
        dest.writeTypedList(items);
        dest.writeInt(imageCount);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
