/*
 * Holds the viewType field that the item classes here inherit and set.
 */
package com.velderex.facewin.datas;

public class ItemBase {
    public int viewType;
}
