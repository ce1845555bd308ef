package com.velderex.facewin.datas;

import com.velderex.facewin.datas.models.StarObject;

/**
 * Shared fields for star rows. The one-argument constructor leaves starIds, stars and
 * checkedStates null.
 */
public class StarItemBase extends ItemBase {
    public int[] starIds;
    public StarObject[] stars;
    public boolean[] checkedStates;
    public StarItemBase(int viewType) {
        this.viewType = viewType;
    }
    public StarItemBase(int viewType, int[] starIds, StarObject[] stars, boolean[] checkedStates) {
        this.viewType = viewType;
        this.starIds = starIds;
        this.stars = stars;
        this.checkedStates = checkedStates;
    }
}
