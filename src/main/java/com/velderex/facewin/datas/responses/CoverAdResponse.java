/*
 * Carries the cover ad reply, base fields plus one CoverAdObject, and round-trips it through an
 * Android Parcel. Writing sends the base fields then obj; the Parcel constructor, which CREATOR
 * calls, reads them back in that order.
 */
package com.velderex.facewin.datas.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.velderex.facewin.datas.models.CoverAdObject;

/**
 * 封面广告的相应信息
 */
public class CoverAdResponse extends BaseResponse implements Parcelable{


    /**
     * 封面内容信息
     */
    private CoverAdObject obj;

    public CoverAdObject getObj() {
        return obj;
    }

    public void setObj(CoverAdObject obj) {
        this.obj = obj;
    }

    public CoverAdResponse() {
    }

    protected CoverAdResponse(Parcel in) {
        super(in);
        // Must stay after super(in) so the read order matches writeToParcel, which writes obj
        // last.
        obj = (CoverAdObject) in.readValue(CoverAdObject.class.getClassLoader());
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

    public static final Parcelable.Creator<CoverAdResponse> CREATOR = new Parcelable.Creator<CoverAdResponse>() {
        @Override
        public CoverAdResponse createFromParcel(Parcel in) {
            return new CoverAdResponse(in);
        }

        @Override
        public CoverAdResponse[] newArray(int size) {
            // Slots start as null; Android fills them.
            return new CoverAdResponse[size];
        }
    };
}
