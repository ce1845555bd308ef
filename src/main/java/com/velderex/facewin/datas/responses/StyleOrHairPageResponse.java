/*
 * Response type that adds one TemplateDataObject payload to BaseResponse and carries it through a
 * Parcel after the superclass fields.
 */
package com.velderex.facewin.datas.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.velderex.facewin.datas.models.TemplateDataObject;

public class StyleOrHairPageResponse extends BaseResponse {
    private TemplateDataObject obj;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, then obj via writeValue, which also accepts null. The Parcel
        // constructor reads them back in this same order.
        super.writeToParcel(dest, flags);
        dest.writeValue(this.obj);
    }

    public StyleOrHairPageResponse() {
    }

    public StyleOrHairPageResponse(Parcel in) {
        super(in);
        // readValue needs the TemplateDataObject class loader to recreate the payload. The cast
        // holds because writeToParcel wrote either that type or null.
        this.obj = (TemplateDataObject) in.readValue(TemplateDataObject.class.getClassLoader());
    }

    public static final Parcelable.Creator<StyleOrHairPageResponse> CREATOR = new
            Parcelable.Creator<StyleOrHairPageResponse>() {
                @Override
                public StyleOrHairPageResponse createFromParcel(Parcel source) {
                    return new StyleOrHairPageResponse(source);
                }

                @Override
                public StyleOrHairPageResponse[] newArray(int size) {
                    return new StyleOrHairPageResponse[size];
                }
            };

    public TemplateDataObject getObj() {
        return obj;
    }

    public void setObj(TemplateDataObject obj) {
        this.obj = obj;
    }
}
