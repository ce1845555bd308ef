/*
 * Holds nine string settings and one boolean flag and parcels them. writeToParcel sends all nine
 * strings with writeString in one fixed order, followed by a single byte for the flag, and the
 * Parcel constructor reads them back in that same order. Inserting or reordering a field on only
 * one side would give each later field its neighbour's value. The getters and setters store values
 * as given, with no checks.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SettingDataObject implements Parcelable{
    private String facewinWechat;
    private String facewinWeiboName;
    private String userAgreement;
    private String facewinWeiboUrl;
    private String facewinWeiboScheme;
    private String facewinWeiboFeedbackUrl;
    private String facewinWeiboFeedbackScheme;
    private String facewinWeiboNewStarUrl;
    private String facewinWeiboNewStarScheme;

    /**
     * Sent as a single byte, 1 for true and 0 for false.
     */
    private boolean hiddenAd;

    public String getFacewinWechat() {
        return facewinWechat;
    }

    public void setFacewinWechat(String facewinWechat) {
        this.facewinWechat = facewinWechat;
    }

    public String getFacewinWeiboName() {
        return facewinWeiboName;
    }

    public void setFacewinWeiboName(String facewinWeiboName) {
        this.facewinWeiboName = facewinWeiboName;
    }

    public String getFacewinWeiboUrl() {
        return facewinWeiboUrl;
    }

    public void setFacewinWeiboUrl(String facewinWeiboUrl) {
        this.facewinWeiboUrl = facewinWeiboUrl;
    }

    public String getFacewinWeiboScheme() {
        return facewinWeiboScheme;
    }

    public void setFacewinWeiboScheme(String facewinWeiboScheme) {
        this.facewinWeiboScheme = facewinWeiboScheme;
    }

    public String getFacewinWeiboFeedbackScheme() {
        return facewinWeiboFeedbackScheme;
    }

    public void setFacewinWeiboFeedbackScheme(String facewinWeiboFeedbackScheme) {
        this.facewinWeiboFeedbackScheme = facewinWeiboFeedbackScheme;
    }

    public String getFacewinWeiboFeedbackUrl() {
        return facewinWeiboFeedbackUrl;
    }

    public void setFacewinWeiboFeedbackUrl(String facewinWeiboFeedbackUrl) {
        this.facewinWeiboFeedbackUrl = facewinWeiboFeedbackUrl;
    }

    public String getFacewinWeiboNewStarScheme() {
        return facewinWeiboNewStarScheme;
    }

    public void setFacewinWeiboNewStarScheme(String facewinWeiboNewStarScheme) {
        this.facewinWeiboNewStarScheme = facewinWeiboNewStarScheme;
    }

    public String getFacewinWeiboNewStarUrl() {
        return facewinWeiboNewStarUrl;
    }

    public void setFacewinWeiboNewStarUrl(String facewinWeiboNewStarUrl) {
        this.facewinWeiboNewStarUrl = facewinWeiboNewStarUrl;
    }

    public String getUserAgreement() {
        return userAgreement;
    }
    public boolean isHiddenAd() {
        return hiddenAd;
    }

    public void setHiddenAd(boolean hiddenAd) {
        this.hiddenAd = hiddenAd;
    }

    public void setUserAgreement(String userAgreement) {
        this.userAgreement = userAgreement;
    }

    public SettingDataObject() {
    }

    protected SettingDataObject(Parcel in) {
        // readString returns null wherever null was written, so settings left unset stay null
        // after unparceling.
        facewinWechat = in.readString();
        facewinWeiboName = in.readString();
        // userAgreement is third in the stream even though its getter and setter sit lower in the
        // class; only the stream order matters, not the order of the members.
        userAgreement = in.readString();
        facewinWeiboUrl = in.readString();
        facewinWeiboScheme = in.readString();
        facewinWeiboFeedbackUrl = in.readString();
        facewinWeiboFeedbackScheme = in.readString();
        facewinWeiboNewStarUrl = in.readString();
        facewinWeiboNewStarScheme = in.readString();

        // Any nonzero byte reads as true, so only a 0 restores false.
        hiddenAd = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(facewinWechat);
        dest.writeString(facewinWeiboName);
        dest.writeString(userAgreement);
        dest.writeString(facewinWeiboUrl);
        dest.writeString(facewinWeiboScheme);
        dest.writeString(facewinWeiboFeedbackUrl);
        dest.writeString(facewinWeiboFeedbackScheme);
        dest.writeString(facewinWeiboNewStarUrl);
        dest.writeString(facewinWeiboNewStarScheme);
        // The boolean must come last, after all nine strings, to line up with the final read in
        // the constructor.
        dest.writeByte((byte) (hiddenAd ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<SettingDataObject> CREATOR = new Parcelable.Creator<SettingDataObject>() {
        @Override
        public SettingDataObject createFromParcel(Parcel in) {
            return new SettingDataObject(in);
        }

        @Override
        public SettingDataObject[] newArray(int size) {
            return new SettingDataObject[size];
        }
    };
}
