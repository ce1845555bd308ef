package com.velderex.facewin.datas;

import com.velderex.facewin.datas.models.StarObject;

/**
 * An entry for one star. loaded and selected both start false.
 */
public class SingleStarItem extends ItemBase {
    public StarObject star;

    public boolean loaded = false;
    public boolean selected = false;

    public SingleStarItem(int viewType, StarObject star) {
        this.star = star;
        this.viewType = viewType;
    }

}
