/*
 * Bundles two StarObject lists, stars and selectStars, for a Parcel. Each list is written as a
 * presence byte followed by its contents when it is non-null, and stars always comes before
 * selectStars. The constructor reads the two blocks in the same order, and each StarObject inside
 * is rebuilt through its own parcel code.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StarPageDataObject implements Parcelable{
    private ArrayList<StarObject> stars;
    private ArrayList<StarObject> selectStars;

    public ArrayList<StarObject> getSelectStars() {
        return selectStars;
    }

    public void setSelectStars(ArrayList<StarObject> selectStars) {
        this.selectStars = selectStars;
    }

    public ArrayList<StarObject> getStars() {
        return stars;
    }

    public void setStars(ArrayList<StarObject> stars) {
        this.stars = stars;
    }

    public StarPageDataObject() {
    }

    protected StarPageDataObject(Parcel in) {
        // A null stars list writes only 0x00, so the next byte is already the selectStars flag;
        // reading a list here regardless would consume that flag.
        if (in.readByte() == 0x01) {
            stars = new ArrayList<StarObject>();
            in.readList(stars, StarObject.class.getClassLoader());
        } else {
            stars = null;
        }
        if (in.readByte() == 0x01) {
            selectStars = new ArrayList<StarObject>();
            in.readList(selectStars, StarObject.class.getClassLoader());
        } else {
            selectStars = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // An empty list still writes 0x01 plus a zero count, so the empty state survives the round
        // trip.
        if (stars == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(stars);
        }
        if (selectStars == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(selectStars);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StarPageDataObject> CREATOR = new Parcelable.Creator<StarPageDataObject>() {
        @Override
        public StarPageDataObject createFromParcel(Parcel in) {
            return new StarPageDataObject(in);
        }

        @Override
        public StarPageDataObject[] newArray(int size) {
            return new StarPageDataObject[size];
        }
    };
}
