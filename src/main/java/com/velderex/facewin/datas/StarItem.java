/*
 * Concrete star row that only forwards to StarItemBase; the one-argument form leaves the star
 * arrays null.
 */
package com.velderex.facewin.datas;

import com.velderex.facewin.datas.models.StarObject;

public class StarItem extends StarItemBase {
    public StarItem(int viewType) {
        super(viewType);
    }
    public StarItem(int viewType, int[] starIndexes, StarObject[] stars, boolean[] showNotices) {
        super(viewType, starIndexes, stars, showNotices);
    }
}
