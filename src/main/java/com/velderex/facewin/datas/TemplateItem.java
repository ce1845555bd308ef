package com.velderex.facewin.datas;

import com.velderex.facewin.datas.models.TemplateObject;

/**
 * progress starts at -1 and every boolean flag starts false. Only the second constructor sets
 * template; otherwise it stays null.
 */
public class TemplateItem extends ItemBase {

    public int index;
    public TemplateObject template;

    public String imagePath;
    public String name;

    public boolean selected = false;
    public boolean needsDownload = false;
    public int progress = -1;
    public boolean isOriginal = false;

    public boolean showNotice = false;
    public boolean isCartoon = false;

    public TemplateItem(int viewType, int index) {
        this.viewType = viewType;
        this.index = index;
    }

    public TemplateItem(int viewType, int index, TemplateObject template) {
        this.template = template;
        this.viewType = viewType;
        this.index = index;
    }
}
