/*
 * Holds the star page reply, base fields plus one StarPageDataObject, and round-trips it through
 * an Android Parcel. writeToParcel emits base fields then obj, and the protected constructor that
 * CREATOR calls consumes them in that order.
 */
package com.velderex.facewin.datas.responses;

import android.os.Parcel;

import com.velderex.facewin.datas.models.StarPageDataObject;

/**
 * 明星界面按数据组装的请求结构
 */
public class StarPageResponse extends BaseResponse{


    private StarPageDataObject obj;

    public StarPageResponse() {
    }

    protected StarPageResponse(Parcel in) {
        super(in);
        obj = (StarPageDataObject) in.readValue(StarPageDataObject.class.getClassLoader());
    }

    public StarPageDataObject getObj() {
        return obj;
    }

    public void setObj(StarPageDataObject obj) {
        this.obj = obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Adding a field means writing it here and reading it at the same spot in the constructor.
        dest.writeValue(obj);
    }

    public static final Creator<StarPageResponse> CREATOR = new Creator<StarPageResponse>() {
        @Override
        public StarPageResponse createFromParcel(Parcel in) {
            return new StarPageResponse(in);
        }

        @Override
        public StarPageResponse[] newArray(int size) {
            return new StarPageResponse[size];
        }
    };
}
