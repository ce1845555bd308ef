/*
 * Describes one home button as an id, a type code, a cover image, two texts and a link, and can be
 * passed in a Parcel with the cover nested inside.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 首页按钮。buttonType 1 换明星脸，2 换五官，3 换发型，4 换造型，5 生宝宝，6 打开 url；
 * id 不为 0 时按它记录"新"角标。
 */
public class BtnObject implements Parcelable {
    private long id;
    private int buttonType;
    private PicObject cover;
    private String title;
    private String summary;
    private String url;

    public BtnObject() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getButtonType() {
        return buttonType;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public PicObject getCover() {
        return cover;
    }

    public void setCover(PicObject cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected BtnObject(Parcel in) {
        id = in.readLong();
        buttonType = in.readInt();
        // readValue returns whatever writeValue stored, null included, so a missing cover comes
        // back as null; PicObject's class loader is needed to rebuild the nested object.
        cover = (PicObject) in.readValue(PicObject.class.getClassLoader());
        title = in.readString();
        summary = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(buttonType);
        // writeValue writes a type tag before the value, which lets cover be null.
        dest.writeValue(cover);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(url);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<BtnObject> CREATOR = new Parcelable.Creator<BtnObject>() {
        @Override
        public BtnObject createFromParcel(Parcel in) {
            return new BtnObject(in);
        }

        @Override
        public BtnObject[] newArray(int size) {
            return new BtnObject[size];
        }
    };
}
