/*
 * Holds the style page reply, base fields plus one StylePageDataObject, and carries it across
 * Android Parcels. Its public Parcel constructor reads back exactly what writeToParcel wrote, base
 * fields then obj, and CREATOR is the hook Android uses to call it.
 */
package com.velderex.facewin.datas.responses;

import android.os.Parcel;

import com.velderex.facewin.datas.models.StylePageDataObject;

public class StylePageResponse extends BaseResponse {


    private StylePageDataObject obj;

    public StylePageResponse(){

    }

    public StylePageResponse(Parcel in){
        super(in);
        obj = (StylePageDataObject)in.readValue(StylePageDataObject.class.getClassLoader());
    }

    public StylePageDataObject getObj() {
        return obj;
    }

    public void setObj(StylePageDataObject obj) {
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

    public static final Creator<StylePageResponse> CREATOR = new Creator<StylePageResponse>() {
        @Override
        public StylePageResponse createFromParcel(Parcel in) {
            return new StylePageResponse(in);
        }

        @Override
        public StylePageResponse[] newArray(int size) {
            // Returns an array of nulls of the requested size for Android to fill.
            return new StylePageResponse[size];
        }
    };
}
