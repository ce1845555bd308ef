/*
 * Holds the organ page reply, base fields plus one OrganPageDataObject, and carries it through an
 * Android Parcel; the class is marked deprecated. Both writeToParcel and the Parcel constructor
 * use the order base fields then obj, and CREATOR routes unparceling to that constructor.
 */
package com.velderex.facewin.datas.responses;

import android.os.Parcel;

import com.velderex.facewin.datas.models.OrganPageDataObject;

@Deprecated
public class OrganPageResponse extends BaseResponse {

    private OrganPageDataObject obj;

    public OrganPageResponse() {
    }

    public OrganPageDataObject getObj() {
        return obj;
    }

    public void setObj(OrganPageDataObject obj) {
        this.obj = obj;
    }

    protected OrganPageResponse(Parcel in) {
        super(in);
        // The cast expects the stored value to be an OrganPageDataObject or null; any other type
        // throws ClassCastException.
        obj = (OrganPageDataObject) in.readValue(OrganPageDataObject.class.getClassLoader());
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

    public static final Creator<OrganPageResponse> CREATOR = new Creator<OrganPageResponse>() {
        @Override
        public OrganPageResponse createFromParcel(Parcel in) {
            return new OrganPageResponse(in);
        }

        @Override
        public OrganPageResponse[] newArray(int size) {
            return new OrganPageResponse[size];
        }
    };
}
