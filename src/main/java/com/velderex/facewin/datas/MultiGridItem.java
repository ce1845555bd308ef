package com.velderex.facewin.datas;

import com.velderex.facewin.datas.gallery.Item;

/**
 * A grid entry with per-cell types and image indexes. The arrays are stored as given, not copied.
 */
public class MultiGridItem extends ItemBase {
    public int[] cellTypes = null;
    public int[] imageIndexes = null;
    public Item[] options = null;

    public MultiGridItem(int[] cellTypes, int[] imageIndexes, Item[] options) {
        this.cellTypes = cellTypes;
        this.imageIndexes = imageIndexes;
        this.options = options;
    }
}
