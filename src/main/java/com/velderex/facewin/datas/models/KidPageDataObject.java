/*
 * Holds two lists of StarObject and carries them through a Parcel. For each list in turn,
 * writeToParcel writes a presence byte and then the list, and the Parcel constructor, called
 * through CREATOR, reads the same bytes back in the same order. Because of this, the writer and
 * the reader must always be changed together.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 生宝宝页：可选的父母和推荐。
 */
public class KidPageDataObject implements Parcelable {
    private ArrayList<StarObject> parents;
    private ArrayList<StarObject> recommend;

    public KidPageDataObject() {
    }

    public ArrayList<StarObject> getParents() {
        return parents;
    }

    public void setParents(ArrayList<StarObject> parents) {
        this.parents = parents;
    }

    public ArrayList<StarObject> getRecommend() {
        return recommend;
    }

    public void setRecommend(ArrayList<StarObject> recommend) {
        this.recommend = recommend;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected KidPageDataObject(Parcel in) {
        // A byte of 0x01 means a list follows, and any other value leaves the field null. A null
        // list therefore comes back as null, and an empty list comes back as empty.
        if (in.readByte() == 0x01) {
            parents = new ArrayList<StarObject>();
            // readList needs a class loader that can load StarObject in order to rebuild each
            // element.
            in.readList(parents, StarObject.class.getClassLoader());
        } else {
            parents = null;
        }
        if (in.readByte() == 0x01) {
            recommend = new ArrayList<StarObject>();
            in.readList(recommend, StarObject.class.getClassLoader());
        } else {
            recommend = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (parents == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(parents);
        }
        if (recommend == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(recommend);
        }
    }

    /**
     * Android looks up this static CREATOR field by reflection when it unparcels, which is why the
     * compiler sees it as unused.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<KidPageDataObject> CREATOR = new Parcelable.Creator<KidPageDataObject>() {
        @Override
        public KidPageDataObject createFromParcel(Parcel in) {
            return new KidPageDataObject(in);
        }

        @Override
        public KidPageDataObject[] newArray(int size) {
            return new KidPageDataObject[size];
        }
    };
}
