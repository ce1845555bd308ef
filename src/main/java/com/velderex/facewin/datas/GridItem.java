package com.velderex.facewin.datas;

import com.velderex.facewin.datas.gallery.Item;

/**
 * A grid row with a row type, image indexes and options. The arrays are kept by reference.
 */
public class GridItem extends ItemBase {
    public int rowType = 0;
    public int[] imageIndexes = null;
    public Item[] options = null;

    public GridItem(int rowType, int[] imageIndexes, Item[] options) {
        this.rowType = rowType;
        this.imageIndexes = imageIndexes;
        this.options = options;
    }
}
