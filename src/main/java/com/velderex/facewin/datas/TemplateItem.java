package com.velderex.facewin.datas;

import com.velderex.facewin.datas.models.TemplateObject;

/**
 * progress starts at -1 and every boolean flag starts false. Only the second constructor sets
 * template; otherwise it stays null.
 */
public class TemplateItem extends ItemBase {

    public int span;
    public TemplateObject template;

    public String title;
    public String subtitle;

    public boolean pinned = false;
    public boolean needsDownload = false;
    public int progress = -1;
    public boolean visible = false;

    public boolean selected = false;
    public boolean enabled = false;

    public TemplateItem(int viewType, int span) {
        this.viewType = viewType;
        this.span = span;
    }

    public TemplateItem(int viewType, int span, TemplateObject template) {
        this.template = template;
        this.viewType = viewType;
        this.span = span;
    }
}
