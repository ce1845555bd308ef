/*
 * Gathers scanned images into a flat item list plus per-folder sections and can be passed in a
 * Parcel. addSection must run for a key before addItemToSection uses that key, because sections
 * are looked up through sectionIndex.
 */
package com.velderex.facewin.datas.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 相册扫描结果：items 是全部图片，sections 是各文件夹，sectionIndex 按文件夹路径找文件夹。
 */
public class Catalog implements Parcelable {
    public final ArrayList<Item> items = new ArrayList<>();
    public final ArrayList<Section> sections = new ArrayList<>();
    public final HashMap<String, Section> sectionIndex = new HashMap<>();

    public Catalog() {
    }

    /**
     * sectionIndex is only used while scanning, so it is not restored.
     */
    protected Catalog(Parcel in) {
        // Reads items and then sections, the order writeToParcel writes them; both lists are
        // final, so they are filled in place.
        in.readTypedList(items, Item.CREATOR);
        in.readTypedList(sections, Section.CREATOR);
    }

    /**
     * A repeated key replaces the map entry but appends a second section to the list.
     */
    public void addSection(String key, Section section) {
        sectionIndex.put(key, section);
        sections.add(section);
    }

    public void addItem(Item item) {
        items.add(item);
    }

    /**
     * 加进该文件夹并更新它的图片数
     */
    public void addItemToSection(String key, Item item) {
        // The key must already be registered with addSection; otherwise section is null and the
        // next line throws.
        Section section = sectionIndex.get(key);
        section.getItems().add(item);
        // The count is taken from the list size, so adding the same item twice counts it twice.
        section.setImageCount(section.getItems().size());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
        dest.writeTypedList(sections);
    }

    public static final Parcelable.Creator<Catalog> CREATOR = new Parcelable.Creator<Catalog>() {
        @Override
        public Catalog createFromParcel(Parcel in) {
            return new Catalog(in);
        }

        @Override
        public Catalog[] newArray(int size) {
            return new Catalog[size];
        }
    };
}
