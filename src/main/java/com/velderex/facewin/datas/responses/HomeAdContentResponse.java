/*
 * Holds the home ad content reply, base fields plus one HomeAdContentObject, and moves it through
 * an Android Parcel. writeToParcel and the Parcel constructor share one field order, base fields
 * then obj, and CREATOR ties the constructor to Android's unparceling.
 */
package com.velderex.facewin.datas.responses;

import android.os.Parcel;

import com.velderex.facewin.datas.models.HomeAdContentObject;

public class HomeAdContentResponse extends BaseResponse {


    private HomeAdContentObject obj;

    public HomeAdContentObject getObj() {
        return obj;
    }

    public void setObj(HomeAdContentObject obj) {
        this.obj = obj;
    }

    public HomeAdContentResponse() {
    }

    protected HomeAdContentResponse(Parcel in) {
        super(in);
        // The class loader lets readValue find the stored object's class when unparceling.
        obj = (HomeAdContentObject) in.readValue(HomeAdContentObject.class.getClassLoader());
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

    public static final Creator<HomeAdContentResponse> CREATOR = new Creator<HomeAdContentResponse>() {
        @Override
        public HomeAdContentResponse createFromParcel(Parcel in) {
            return new HomeAdContentResponse(in);
        }

        @Override
        public HomeAdContentResponse[] newArray(int size) {
            return new HomeAdContentResponse[size];
        }
    };
}
