/*
 * A plain holder for a title string and a list of PluginObject, filled through setters. Both
 * fields stay null until set, and getPlugins returns the stored list itself rather than a copy.
 */
package com.velderex.facewin.datas.models;

import java.util.ArrayList;

/**
 * 专题页内容：标题和一组插件，不需要 Parcelable。
 */
public class TopicContentObject {
    private String title;
    private ArrayList<PluginObject> plugins;

    public TopicContentObject() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<PluginObject> getPlugins() {
        return plugins;
    }

    public void setPlugins(ArrayList<PluginObject> plugins) {
        this.plugins = plugins;
    }
}
