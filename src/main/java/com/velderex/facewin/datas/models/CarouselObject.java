/*
 * Holds one carousel, ad or topic entry with its navigation target and display text, and can be
 * passed in a Parcel. All ids and the url are stored whatever the type, and the class does no
 * checking of which ones are set.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 轮播/广告/专题内容的一项。type 决定点开后去哪里（见 CarouselNavigator），
 * tempId、topicID、starId 和 url 按 type 取用；结果页按 buttonType 找对应功能的那项。
 */
public class CarouselObject implements Parcelable {
    private int type;
    private int buttonType;
    private String url;
    /**
     * The long ids default to 0 when never set.
     */
    private long tempId;
    private long topicID;
    private long starId;
    private PicObject cover;
    private String title;
    private String summary;

    public CarouselObject() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getButtonType() {
        return buttonType;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTempId() {
        return tempId;
    }

    public void setTempId(long tempId) {
        this.tempId = tempId;
    }

    public long getTopicID() {
        return topicID;
    }

    public void setTopicID(long topicID) {
        this.topicID = topicID;
    }

    public long getStarId() {
        return starId;
    }

    public void setStarId(long starId) {
        this.starId = starId;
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

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CarouselObject(Parcel in) {
        // type and buttonType come first, then url, the three long ids, the cover and the two
        // strings; any change must keep this constructor and writeToParcel in the same order.
        type = in.readInt();
        buttonType = in.readInt();
        url = in.readString();
        tempId = in.readLong();
        topicID = in.readLong();
        starId = in.readLong();
        // Null-safe: readValue returns null when writeValue stored a null cover.
        cover = (PicObject) in.readValue(PicObject.class.getClassLoader());
        title = in.readString();
        summary = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(buttonType);
        dest.writeString(url);
        dest.writeLong(tempId);
        dest.writeLong(topicID);
        dest.writeLong(starId);
        // writeValue tags the value's type, so a null cover is written and read back as null.
        dest.writeValue(cover);
        dest.writeString(title);
        dest.writeString(summary);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CarouselObject> CREATOR = new Parcelable.Creator<CarouselObject>() {
        @Override
        public CarouselObject createFromParcel(Parcel in) {
            return new CarouselObject(in);
        }

        @Override
        public CarouselObject[] newArray(int size) {
            return new CarouselObject[size];
        }
    };
}
