package com.velderex.facewin.datas;

import com.velderex.facewin.datas.models.StarObject;

/**
 * A star entry with per-star flags. showNotices is always null here.
 */
public class FlaggedStarItem extends StarItemBase {
    public boolean[] flags;
    public FlaggedStarItem(int viewType, int[] starIndexes, StarObject[] stars, boolean[] flags) {
        super(viewType, starIndexes, stars, null);
        this.flags = flags;
    }
}
