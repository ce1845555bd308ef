/*
 * Wraps a list of CarouselObject results plus a single data entry so both can pass through a
 * Parcel. The layout is data as a tagged value, then a flag byte, then the list only when the flag
 * is 0x01.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ResultDataObject implements Parcelable{
    private ArrayList<CarouselObject> result;

    /**
     * Still occupies the first slot of the parcel, ahead of the flag byte.
     */
    @Deprecated
    private CarouselObject data;

    public ResultDataObject() {
    }

    protected ResultDataObject(Parcel in) {
        data = (CarouselObject) in.readValue(CarouselObject.class.getClassLoader());
        // Any flag other than 0x01 leaves result null, so a null list survives the round trip as
        // distinct from an empty one. An empty list writes 0x01 followed by a size of zero.
        if (in.readByte() == 0x01) {
            result = new ArrayList<CarouselObject>();
            in.readList(result, CarouselObject.class.getClassLoader());
        } else {
            result = null;
        }
    }

    public CarouselObject getData() {
        return data;
    }

    public void setData(CarouselObject data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(data);
        if (result == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(result);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ResultDataObject> CREATOR = new Parcelable.Creator<ResultDataObject>() {
        @Override
        public ResultDataObject createFromParcel(Parcel in) {
            return new ResultDataObject(in);
        }

        @Override
        public ResultDataObject[] newArray(int size) {
            return new ResultDataObject[size];
        }
    };

    public ArrayList<CarouselObject> getResult() {
        return result;
    }

    public void setResult(ArrayList<CarouselObject> result) {
        this.result = result;
    }
}
