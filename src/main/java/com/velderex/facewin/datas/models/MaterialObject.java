/*
 * Carries two strings, url and md5, through a Parcel. The Parcel constructor, reached through
 * CREATOR, reads them in the same order that writeToParcel writes them.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 模板素材包：zip 的地址和它的 md5。
 */
public class MaterialObject implements Parcelable {
    private String url;
    private String md5;

    public MaterialObject() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected MaterialObject(Parcel in) {
        // readString returns null wherever writeString wrote null, so unset fields stay null after
        // a round trip.
        url = in.readString();
        md5 = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Swapping these two writes without also swapping the reads would put the url into md5 and
        // the md5 into url.
        dest.writeString(url);
        dest.writeString(md5);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MaterialObject> CREATOR = new Parcelable.Creator<MaterialObject>() {
        @Override
        public MaterialObject createFromParcel(Parcel in) {
            return new MaterialObject(in);
        }

        @Override
        public MaterialObject[] newArray(int size) {
            return new MaterialObject[size];
        }
    };
}
