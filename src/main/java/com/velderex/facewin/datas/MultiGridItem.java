package com.velderex.facewin.datas;

import com.velderex.facewin.datas.gallery.Item;

/**
 * A grid entry with per-cell widths and heights. The arrays are stored as given, not copied.
 */
public class MultiGridItem extends ItemBase {
    public int[] widths = null;
    public int[] heights = null;
    public Item[] options = null;

    public MultiGridItem(int[] widths, int[] heights, Item[] options) {
        this.widths = widths;
        this.heights = heights;
        this.options = options;
    }
}
