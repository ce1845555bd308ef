/*
 * Holds the home page reply, base fields plus one HomePageDataObject, and carries it across
 * Android Parcels. The protected constructor undoes writeToParcel step by step, base fields first
 * and obj last, and CREATOR is the entry point Android calls to rebuild it.
 */
package com.velderex.facewin.datas.responses;

import android.os.Parcel;

import com.velderex.facewin.datas.models.HomePageDataObject;

/**
 * 首页接口数据
 */
public class HomePageResponse extends BaseResponse {


    private HomePageDataObject obj;

    public HomePageResponse() {
    }



    public HomePageDataObject getObj() {
        return obj;
    }

    public void setObj(HomePageDataObject obj) {
        this.obj = obj;
    }

    protected HomePageResponse(Parcel in) {
        super(in);
        obj = (HomePageDataObject) in.readValue(HomePageDataObject.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields; moving this line means the constructor must move its read
        // too.
        dest.writeValue(obj);
    }

    public static final Creator<HomePageResponse> CREATOR = new Creator<HomePageResponse>() {
        @Override
        public HomePageResponse createFromParcel(Parcel in) {
            return new HomePageResponse(in);
        }

        @Override
        public HomePageResponse[] newArray(int size) {
            return new HomePageResponse[size];
        }
    };
}
