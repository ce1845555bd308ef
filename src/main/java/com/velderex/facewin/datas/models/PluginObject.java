/*
 * A plain mutable holder with no parceling that pairs a numeric plugin id and an int type with a
 * list of CarouselObject entries; the list is stored and returned by reference, not copied.
 */
package com.velderex.facewin.datas.models;

import java.util.ArrayList;

public class PluginObject {
    private long pluginId;
    private ArrayList<CarouselObject> contents;
    private int type;

    public ArrayList<CarouselObject> getContents() {
        return contents;
    }

    public void setContents(ArrayList<CarouselObject> contents) {
        this.contents = contents;
    }

    public long getPluginId() {
        return pluginId;
    }

    public void setPluginId(long pluginId) {
        this.pluginId = pluginId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
