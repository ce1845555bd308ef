package com.velderex.facewin.datas;

import android.graphics.Bitmap;

/**
 * An ImageEntry that also carries the path of the original image.
 */
public class LabeledImage extends ImageEntry {

    public String originPath;

    public LabeledImage(String path, Bitmap bitmap, String originPath) {
        super(path, bitmap);
        this.originPath = originPath;
    }
}
