/*
 * Carries five OrganObject slots (face, nose, eyebrow, mouth, eye) as one Parcelable so they can
 * be passed between Android components. writeToParcel and the Parcel constructor must use the same
 * field order, because the parcel stores no names and each readValue takes whatever value comes
 * next. The framework rebuilds instances through the CREATOR field.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OrganPageDataObject implements Parcelable {

    private OrganObject face;

    private OrganObject nose;

    private OrganObject eyebrow;

    /**
     * Still written and read in the fourth slot of the parcel, so removing it from only one side
     * would move eye onto the wrong value.
     */
    @Deprecated
    private OrganObject mouth;

    private OrganObject eye;

    public OrganObject getEye() {
        return eye;
    }

    public void setEye(OrganObject eye) {
        this.eye = eye;
    }

    public OrganObject getEyebrow() {
        return eyebrow;
    }

    public void setEyebrow(OrganObject eyebrow) {
        this.eyebrow = eyebrow;
    }

    public OrganObject getFace() {
        return face;
    }

    public void setFace(OrganObject face) {
        this.face = face;
    }

    @Deprecated
    public OrganObject getMouth() {
        return mouth;
    }

    @Deprecated
    public void setMouth(OrganObject mouth) {
        this.mouth = mouth;
    }

    public OrganObject getNose() {
        return nose;
    }

    public void setNose(OrganObject nose) {
        this.nose = nose;
    }

    public OrganPageDataObject() {
    }

    protected OrganPageDataObject(Parcel in) {
        // readValue reads back the type tag that writeValue stored, so an organ written as null
        // comes back as null. The class loader lets the framework resolve OrganObject.
        face = (OrganObject) in.readValue(OrganObject.class.getClassLoader());
        nose = (OrganObject) in.readValue(OrganObject.class.getClassLoader());
        eyebrow = (OrganObject) in.readValue(OrganObject.class.getClassLoader());
        mouth = (OrganObject) in.readValue(OrganObject.class.getClassLoader());
        eye = (OrganObject) in.readValue(OrganObject.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(face);
        dest.writeValue(nose);
        dest.writeValue(eyebrow);
        dest.writeValue(mouth);
        dest.writeValue(eye);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<OrganPageDataObject> CREATOR = new Parcelable.Creator<OrganPageDataObject>() {
        @Override
        public OrganPageDataObject createFromParcel(Parcel in) {
            return new OrganPageDataObject(in);
        }

        @Override
        public OrganPageDataObject[] newArray(int size) {
            return new OrganPageDataObject[size];
        }
    };
}
