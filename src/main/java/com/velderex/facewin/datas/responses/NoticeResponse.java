/*
 * Holds the notice page reply: base fields plus a list of NoticeObject entries, which it carries
 * through an Android Parcel. The list is written behind a one-byte presence flag, so the Parcel
 * constructor can tell a null list from an empty one; both sides must keep the flag before the
 * list.
 */
package com.velderex.facewin.datas.responses;

import android.os.Parcel;

import com.velderex.facewin.datas.models.NoticeObject;

import java.util.ArrayList;

/**
 * 消息页面的数据接口
 */
public class NoticeResponse extends BaseResponse {


    /**
     * 消息的ArrayList
     */
    private ArrayList<NoticeObject> obj;


    public ArrayList<NoticeObject> getObj() {
        return obj;
    }

    public void setObj(ArrayList<NoticeObject> obj) {
        this.obj = obj;
    }

    public NoticeResponse() {
    }

    protected NoticeResponse(Parcel in) {
        super(in);
        // Byte 0x01 means a list follows; for an empty list the flag is still 0x01 and the result
        // is an empty list, not null.
        if (in.readByte() == 0x01) {
            obj = new ArrayList<NoticeObject>();
            in.readList(obj, NoticeObject.class.getClassLoader());
        } else {
            obj = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (obj == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(obj);
        }
    }

    public static final Creator<NoticeResponse> CREATOR = new Creator<NoticeResponse>() {
        @Override
        public NoticeResponse createFromParcel(Parcel in) {
            return new NoticeResponse(in);
        }

        @Override
        public NoticeResponse[] newArray(int size) {
            return new NoticeResponse[size];
        }
    };
}
