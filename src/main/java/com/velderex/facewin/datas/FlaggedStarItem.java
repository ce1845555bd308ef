package com.velderex.facewin.datas;

import com.velderex.facewin.datas.models.StarObject;

/**
 * A star entry with per-star flags. checkedStates is always null here.
 */
public class FlaggedStarItem extends StarItemBase {
    public boolean[] flags;
    public FlaggedStarItem(int viewType, int[] starIds, StarObject[] stars, boolean[] flags) {
        super(viewType, starIds, stars, null);
        this.flags = flags;
    }
}
