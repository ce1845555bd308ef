package com.velderex.facewin.datas;

import com.velderex.facewin.datas.models.StarObject;

/**
 * A star entry with per-star selection. showNotices is always null here.
 */
public class FlaggedStarItem extends StarItemBase {
    public boolean[] selected;
    public FlaggedStarItem(int viewType, int[] starIndexes, StarObject[] stars, boolean[] selected) {
        super(viewType, starIndexes, stars, null);
        this.selected = selected;
    }
}
