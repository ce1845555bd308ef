/*
 * Holds the result page reply, base fields plus one ResultDataObject, and moves it through an
 * Android Parcel. CREATOR builds each instance through the protected constructor, which reads what
 * writeToParcel wrote in the same order, base fields then obj.
 */
package com.velderex.facewin.datas.responses;

import android.os.Parcel;

import com.velderex.facewin.datas.models.ResultDataObject;

/**
 * 结果页面返回结果页面的数据
 */
public class ResultPageResponse extends BaseResponse {


    /**
     * 结果真实数据
     */
    private ResultDataObject obj;

    public ResultPageResponse() {
    }

    protected ResultPageResponse(Parcel in) {
        super(in);
        obj = (ResultDataObject) in.readValue(ResultDataObject.class.getClassLoader());
    }

    public ResultDataObject getObj() {
        return obj;
    }

    public void setObj(ResultDataObject obj) {
        this.obj = obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // obj goes after the base fields; a null obj is stored as such and read back as null.
        dest.writeValue(obj);
    }

    public static final Creator<ResultPageResponse> CREATOR = new Creator<ResultPageResponse>() {
        @Override
        public ResultPageResponse createFromParcel(Parcel in) {
            return new ResultPageResponse(in);
        }

        @Override
        public ResultPageResponse[] newArray(int size) {
            return new ResultPageResponse[size];
        }
    };
}
