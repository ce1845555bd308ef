package com.velderex.facewin.datas;

import com.velderex.facewin.datas.models.StarObject;

/**
 * Shared fields for star rows. The one-argument constructor leaves starIndexes, stars and
 * showNotices null.
 */
public class StarItemBase extends ItemBase {
    public int[] starIndexes;
    public StarObject[] stars;
    public boolean[] showNotices;
    public StarItemBase(int viewType) {
        this.viewType = viewType;
    }
    public StarItemBase(int viewType, int[] starIndexes, StarObject[] stars, boolean[] showNotices) {
        this.viewType = viewType;
        this.starIndexes = starIndexes;
        this.stars = stars;
        this.showNotices = showNotices;
    }
}
