/*
 * Holds the settings reply, base fields plus one SettingDataObject, and carries it through an
 * Android Parcel. The Parcel constructor is public here and mirrors writeToParcel field by field,
 * base fields then obj; CREATOR calls it to rebuild instances.
 */
package com.velderex.facewin.datas.responses;

import android.os.Parcel;

import com.velderex.facewin.datas.models.SettingDataObject;

/**
 * 就是这个，设置模块对应的返回消息
 */
public class SettingResponse extends BaseResponse{

    private SettingDataObject obj;

    public SettingResponse(){

    }


    public SettingResponse(Parcel in){
        super(in);
        // Read after super(in) to match the write order; the class loader lets readValue resolve
        // the stored class.
        obj  = (SettingDataObject)in.readValue(SettingDataObject.class.getClassLoader());
    }

    public SettingDataObject getObj() {
        return obj;
    }

    public void setObj(SettingDataObject obj) {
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

    public static final Creator<SettingResponse> CREATOR = new Creator<SettingResponse>() {
        @Override
        public SettingResponse createFromParcel(Parcel in) {
            return new SettingResponse(in);
        }

        @Override
        public SettingResponse[] newArray(int size) {
            return new SettingResponse[size];
        }
    };
}
