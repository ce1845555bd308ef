package com.velderex.facewin.datas;

import android.graphics.Bitmap;

/**
 * Holds a bitmap together with its key. Both fields are public and mutable.
 */
public class ImageEntry {
    public Bitmap bitmap;
    public String key;

    public ImageEntry(String key, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.key = key;
    }
}
