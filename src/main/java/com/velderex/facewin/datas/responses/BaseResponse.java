/*
 * Keeps code, message and sign, and parcels them as an int followed by two strings, which the
 * protected Parcel constructor reads back in the same order. CREATOR builds only the base type, so
 * a subclass needs a CREATOR of its own.
 */
package com.velderex.facewin.datas.responses;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 所有接口返回的公共部分：code 为 0 表示成功，message 是说明，sign 是这份数据的签名。
 * Subclasses parcel these three fields first, then their own obj.
 */
public class BaseResponse implements Parcelable {

    public static final int CODE_OK = 0;

    private int code;

    private String message;

    private String sign;

    public BaseResponse() {
    }

    protected BaseResponse(Parcel in) {
        code = in.readInt();
        message = in.readString();
        sign = in.readString();
    }

    /**
     * Compares the code against CODE_OK, which is 0. For example, a code of 1 gives false. A new
     * instance whose code was never set also reports true, because an int field starts at 0.
     */
    public boolean isOk() {
        return code == CODE_OK;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(sign);
    }

    public static final Creator<BaseResponse> CREATOR = new Creator<BaseResponse>() {
        @Override
        public BaseResponse createFromParcel(Parcel in) {
            return new BaseResponse(in);
        }

        @Override
        public BaseResponse[] newArray(int size) {
            return new BaseResponse[size];
        }
    };
}
