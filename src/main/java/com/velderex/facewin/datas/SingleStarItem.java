package com.velderex.facewin.datas;

import com.velderex.facewin.datas.models.StarObject;

/**
 * An entry for one star. selected and showNotice both start false.
 */
public class SingleStarItem extends ItemBase {
    public StarObject star;

    public boolean selected = false;
    public boolean showNotice = false;

    public SingleStarItem(int viewType, StarObject star) {
        this.star = star;
        this.viewType = viewType;
    }

}
