/*
 * Holds the carousel entries and the button list and can be passed in a Parcel. Each list is
 * written as its own presence byte followed by the list, carousel first, so reader and writer must
 * handle them in the same order.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 首页数据：轮播和按钮。
 */
public class HomePageDataObject implements Parcelable {
    private ArrayList<CarouselObject> carousel;
    private ArrayList<BtnObject> buttons;

    public HomePageDataObject() {
    }

    public ArrayList<CarouselObject> getCarousel() {
        return carousel;
    }

    public void setCarousel(ArrayList<CarouselObject> carousel) {
        this.carousel = carousel;
    }

    public ArrayList<BtnObject> getButtons() {
        return buttons;
    }

    public void setButtons(ArrayList<BtnObject> buttons) {
        this.buttons = buttons;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected HomePageDataObject(Parcel in) {
        // Each list has its own marker, so either one can be null without affecting the other.
        if (in.readByte() == 0x01) {
            carousel = new ArrayList<CarouselObject>();
            in.readList(carousel, CarouselObject.class.getClassLoader());
        } else {
            carousel = null;
        }
        // Read after the carousel block, the order writeToParcel uses.
        if (in.readByte() == 0x01) {
            buttons = new ArrayList<BtnObject>();
            in.readList(buttons, BtnObject.class.getClassLoader());
        } else {
            buttons = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (carousel == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(carousel);
        }
        // The buttons marker follows the carousel block whether or not the carousel was null.
        if (buttons == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(buttons);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<HomePageDataObject> CREATOR = new Parcelable.Creator<HomePageDataObject>() {
        @Override
        public HomePageDataObject createFromParcel(Parcel in) {
            return new HomePageDataObject(in);
        }

        @Override
        public HomePageDataObject[] newArray(int size) {
            return new HomePageDataObject[size];
        }
    };
}
