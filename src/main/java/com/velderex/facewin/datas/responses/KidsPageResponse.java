/*
 * Holds the kids page reply, base fields plus one KidPageDataObject, and round-trips it through an
 * Android Parcel. Field order is base fields then obj on both the write side and the Parcel
 * constructor that CREATOR calls.
 */
package com.velderex.facewin.datas.responses;

import android.os.Parcel;

import com.velderex.facewin.datas.models.KidPageDataObject;

public class KidsPageResponse extends BaseResponse {


    /**
     * 就是这个，儿童界面的真实数据
     */
    private KidPageDataObject obj;

    public KidsPageResponse() {
    }

    protected KidsPageResponse(Parcel in) {
        super(in);
        // A null obj written by writeValue comes back as null here, so getObj can return null
        // after unparceling.
        obj = (KidPageDataObject) in.readValue(KidPageDataObject.class.getClassLoader());
    }

    public KidPageDataObject getObj() {
        return obj;
    }

    public void setObj(KidPageDataObject obj) {
        this.obj = obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(obj);
    }

    public static final Creator<KidsPageResponse> CREATOR = new Creator<KidsPageResponse>() {
        @Override
        public KidsPageResponse createFromParcel(Parcel in) {
            return new KidsPageResponse(in);
        }

        @Override
        public KidsPageResponse[] newArray(int size) {
            return new KidsPageResponse[size];
        }
    };
}
