package com.velderex.facewin.datas;

import com.velderex.facewin.datas.models.BtnObject;

/**
 * Wraps a button model. showNotice starts false.
 */
public class ButtonItem extends ItemBase {
    public BtnObject button;
    public boolean showNotice;
    public ButtonItem(BtnObject button) {
        this.button = button;
    }
}
