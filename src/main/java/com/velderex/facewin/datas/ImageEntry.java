package com.velderex.facewin.datas;

import android.graphics.Bitmap;

/**
 * Holds a bitmap together with its file path. Both fields are public and mutable.
 */
public class ImageEntry {
    public Bitmap bitmap;
    public String path;

    public ImageEntry(String path, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.path = path;
    }
}
