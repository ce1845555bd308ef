package com.velderex.facewin.datas;

import com.velderex.facewin.datas.gallery.Item;

/**
 * A grid row with a column count, sizes and options. The arrays are kept by reference.
 */
public class GridItem extends ItemBase {
    public int columns = 0;
    public int[] sizes = null;
    public Item[] options = null;

    public GridItem(int columns, int[] sizes, Item[] options) {
        this.columns = columns;
        this.sizes = sizes;
        this.options = options;
    }
}
