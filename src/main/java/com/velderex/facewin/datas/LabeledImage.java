package com.velderex.facewin.datas;

import android.graphics.Bitmap;

/**
 * An ImageEntry that also carries a text label.
 */
public class LabeledImage extends ImageEntry {

    public String label;

    public LabeledImage(String key, Bitmap bitmap, String label) {
        super(key, bitmap);
        this.label = label;
    }
}
