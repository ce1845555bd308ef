package com.velderex.facewin.datas;

import com.velderex.facewin.datas.models.BtnObject;

/**
 * Wraps a button model. checked starts false.
 */
public class ButtonItem extends ItemBase {
    public BtnObject button;
    public boolean checked;
    public ButtonItem(BtnObject button) {
        this.button = button;
    }
}
