/*
 * Splits one template page response into eye, eyebrow, nose and face groups by each group's
 * character string, and turns a group's templates into list items. The constructor runs
 * assignParts, so the four group fields are settled before any other call, and a group absent from
 * the response stays null. The shouldShow and mark methods read and update notice state through
 * NoticeManager, keyed by the group id. buildItems keys each item's notice by its template id and
 * asks TemplateCache whether that template's material url is already cached.
 */
package com.velderex.facewin.adapters;

import android.content.Context;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.TemplateItem;
import com.velderex.facewin.datas.models.CommonTemplateDataObject;
import com.velderex.facewin.datas.models.TemplateObject;
import com.velderex.facewin.datas.responses.CommonTemplatePageResponse;
import com.velderex.facewin.repository.NoticeManager;
import com.velderex.facewin.repository.TemplateCache;

import java.util.ArrayList;

public class FacePartTemplateManager {

    Context context;
    CommonTemplatePageResponse response;
    NoticeManager notices;
    String imagePath;

    CommonTemplateDataObject eye;
    CommonTemplateDataObject eyebrow;
    CommonTemplateDataObject nose;
    CommonTemplateDataObject face;

    public FacePartTemplateManager(Context context, CommonTemplatePageResponse response, String imagePath, NoticeManager notices) {
        // The application context is kept rather than the one passed in; buildItems later uses it
        // for the string resource and the cache lookup.
        this.context = context.getApplicationContext();
        this.response = response;
        this.imagePath = imagePath;
        this.notices = notices;

        assignParts();
    }

    /**
     * Characters must match exactly. If two groups share a character, the later one in the list
     * wins, and any other character is ignored. Calling this again only overwrites fields and
     * never resets one to null.
     */
    public void assignParts() {
        for (CommonTemplateDataObject data : response.getObj().getListData()) {
            if("eye".equals(data.getCharacter())) {
                this.eye = data;
            } else if("eyebrow".equals(data.getCharacter())) {
                this.eyebrow = data;
            } else if("nose".equals(data.getCharacter())) {
                this.nose = data;
            } else if("face".equals(data.getCharacter())) {
                this.face = data;
            }
        }
    }

    /**
     * Returns false when the response had no eye group, so it can be called before checking
     * presence. The other three notice checks follow the same rule.
     */
    public boolean shouldShowEyeNotice() {
        if (eye == null) {
            return false;
        } else {
            long id = eye.getId();
            return notices.shouldShowNotice(id);
        }
    }

    public boolean shouldShowEyebrowNotice() {
        if (eyebrow == null) {
            return false;
        } else {
            long id = eyebrow.getId();
            return notices.shouldShowNotice(id);
        }
    }

    public boolean shouldShowNoseNotice() {
        if (nose == null) {
            return false;
        } else {
            long id = nose.getId();
            return notices.shouldShowNotice(id);
        }
    }

    public boolean shouldShowFaceNotice() {
        if (face == null) {
            return false;
        } else {
            long id = face.getId();
            return notices.shouldShowNotice(id);
        }
    }

    /**
     * Mark, build and get*Template methods dereference their group directly; only the shouldShow*Notice
     * methods tolerate a missing group.
     */
    public void markEyeNoticeRead() {
        long id = eye.getId();
        notices.markNoticeRead(id);
    }

    public void markEyebrowNoticeRead() {
        long id = eyebrow.getId();
        notices.markNoticeRead(id);
    }

    public void markNoseNoticeRead() {
        long id = nose.getId();
        notices.markNoticeRead(id);
    }

    public void markFaceNoticeRead() {
        long id = face.getId();
        notices.markNoticeRead(id);
    }

    public ArrayList<TemplateItem> buildFaceItems() {
        return buildItems(face.getTempVos());
    }

    public ArrayList<TemplateItem> buildEyeItems() {
        return buildItems(eye.getTempVos());
    }

    public ArrayList<TemplateItem> buildEyebrowItems() {
        return buildItems(eyebrow.getTempVos());
    }

    public ArrayList<TemplateItem> buildNoseItems() {
        return buildItems(nose.getTempVos());
    }

    /**
     * The list always starts with one original entry (type 0, index -1) built from imagePath,
     * which needs no download. So n templates give n + 1 items, and a null list gives only that
     * entry.
     */
    protected ArrayList<TemplateItem> buildItems(ArrayList<TemplateObject> originalItems) {
        ArrayList<TemplateItem> items = new ArrayList<>();

        // leading entry that stands for the original part
        TemplateItem item0 = new TemplateItem(0, -1);
        item0.needsDownload = false;
        item0.imagePath = this.imagePath;
        item0.isOriginal = true;
        item0.name = context.getString(R.string.select_part_origin_title);
        items.add(item0);

        if (originalItems != null) {
            final int size = originalItems.size();
            for (int i = 0; i < size; i++) {
                // Template entries get type 1, except the last, which gets 2. None gets 0, since
                // that type belongs to the original entry. Example: three templates give types 1,
                // 1, 2.
                final int type = i == size - 1? 2 : 1;

                TemplateObject object = originalItems.get(i);

                TemplateItem item = new TemplateItem(type, i, object);
                // Notice state here is per template id, unlike the group-level checks above.
                item.showNotice = notices.shouldShowNotice(object.getId());
                // needsDownload is true when the material url is not found in the template cache.
                // The cache is queried for every template on each build.
                item.needsDownload = !TemplateCache.isTemplateCached(context, object.getMaterial().getUrl());
                items.add(item);
            }
        }

        return items;
    }

    /**
     * The index is a position in the group's template list; an index outside it throws from
     * ArrayList.get.
     */
    public TemplateObject getEyeTemplate(int index) {
        return eye.getTempVos().get(index);
    }

    public TemplateObject getEyebrowTemplate(int index) {
        return eyebrow.getTempVos().get(index);
    }

    public TemplateObject getNoseTemplate(int index) {
        return nose.getTempVos().get(index);
    }

    public TemplateObject getFaceTemplate(int index) {
        return face.getTempVos().get(index);
    }

}
