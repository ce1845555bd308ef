/*
 * Holds the hair page reply, base fields plus one HairPageDataObject, and packs it into and out of
 * an Android Parcel. CREATOR hands each incoming Parcel to the protected constructor, which reads
 * the base fields and then obj, the same order writeToParcel uses.
 */
package com.velderex.facewin.datas.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.velderex.facewin.datas.models.HairPageDataObject;

/**
 * 头发页面返回头发是什么数据结构
 */
public class HairPageResponse extends BaseResponse implements Parcelable {

    /**
     * 头发页面返回头发是什么
     */
    private HairPageDataObject obj;

    /**
     * No-argument form, used when the fields are set through setters rather than read from a
     * Parcel.
     */
    public HairPageResponse() {
    }

    protected HairPageResponse(Parcel in) {
        super(in);
        obj = (HairPageDataObject) in.readValue(HairPageDataObject.class.getClassLoader());
    }

    public HairPageDataObject getObj() {
        return obj;
    }

    public void setObj(HairPageDataObject obj) {
        this.obj = obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue records a type tag with the value, so readValue can rebuild it, null
        // included.
        dest.writeValue(obj);
    }

    public static final Parcelable.Creator<HairPageResponse> CREATOR = new Parcelable.Creator<HairPageResponse>() {
        @Override
        public HairPageResponse createFromParcel(Parcel in) {
            return new HairPageResponse(in);
        }

        @Override
        public HairPageResponse[] newArray(int size) {
            return new HairPageResponse[size];
        }
    };
}
