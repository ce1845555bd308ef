/*
 * The constructor assigns the three groups once. After that, callers check the has methods, ask
 * getTabIndex which tab to open, and build a group's items. A selection request passes through
 * shared state: setSelectedId stores an id, the next buildItems call turns it into
 * selectedPosition and clears it, and getSelectedPosition reads the result. Tab notices are keyed
 * by group id and item notices by template id.
 */
package com.velderex.facewin.adapters;

import android.content.Context;

import com.velderex.facewin.datas.TemplateItem;
import com.velderex.facewin.datas.models.CommonTemplateDataObject;
import com.velderex.facewin.datas.models.TemplateObject;
import com.velderex.facewin.datas.responses.CommonTemplatePageResponse;
import com.velderex.facewin.repository.NoticeManager;
import com.velderex.facewin.repository.TemplateCache;

import java.util.ArrayList;

/**
 * Splits one page response into long, middle and short hair groups by character, and builds list
 * items for each with notice and cache state.
 */
public class HairTemplateManager {

    Context context;
    CommonTemplatePageResponse response;
    NoticeManager notices;

    CommonTemplateDataObject shortHair;
    CommonTemplateDataObject longHair;
    CommonTemplateDataObject middleHair;

    /**
     * Template id waiting to be located by the next build. Any value not above 0, including the
     * default 0 and -1, means no request.
     */
    long selectedId;
    /**
     * Index of the requested template in the last built list, or -1 when none was found.
     */
    int selectedPosition;

    public HairTemplateManager(Context context, CommonTemplatePageResponse response, NoticeManager notices) {
        this.context = context;
        this.response = response;
        this.notices = notices;

        assignHairTemplates();
    }

    /**
     * Characters must match exactly. A later group with the same character replaces an earlier
     * one, and other characters are ignored.
     */
    public void assignHairTemplates() {
        for (CommonTemplateDataObject data : response.getObj().getListData()) {
            if ("longHair".equals(data.getCharacter())) {
                this.longHair = data;
            } else if ("middleHair".equals(data.getCharacter())) {
                this.middleHair = data;
            } else if ("shortHair".equals(data.getCharacter())) {
                this.shortHair = data;
            }
        }
    }

    protected ArrayList<TemplateItem> buildItems(ArrayList<TemplateObject> originalItems) {
        ArrayList<TemplateItem> items = new ArrayList<>();

        // Reset first so that a build which finds no match reports -1 instead of a stale position.
        this.selectedPosition = -1;

        if (originalItems != null) {
            final int size = originalItems.size();
            // With a single template, the i == 0 check wins, so it gets type 0, never 2.
            for (int i = 0; i < size; i++) {
                // position type: 0 = first, 2 = last, 1 = in between
                final int type = i == 0? 0 : (i == size - 1? 2 : 1);

                TemplateObject object = originalItems.get(i);
                // Only the first match counts, because selectedId becomes -1 once found. Example:
                // selectedId 42 matching the template at index 3 sets selectedPosition to 3.
                if (selectedId > 0 && object.getId() == selectedId) {
                    selectedPosition = i;
                    selectedId = -1;
                }

                TemplateItem item = new TemplateItem(type, i, object);
                item.showNotice = notices.shouldShowNotice(object.getId());
                // needsDownload marks templates whose material is not yet in the template cache.
                item.needsDownload = !TemplateCache.isTemplateCached(context, object.getMaterial().getUrl());
                items.add(item);
            }
        }

        // Cleared even when nothing matched, so a request applies to one build only. setSelectedId
        // must be called again before the next build.
        this.selectedId = -1;

        return items;
    }

    public void setSelectedId(long id) {
        this.selectedId = id;
    }

    /**
     * Maps a group id to a tab: 0 for long, 1 for middle, 2 for short. An id that matches no
     * group, or matches the long group, gives 0. With id -1, it picks the first present group in
     * long, middle, short order, and gives 0 when none exists. Example: with no long group and a
     * middle group present, id -1 returns 1.
     */
    public int getTabIndex(long id) {

        if (id != -1) {
            if (longHair == null || longHair.getId() != id) {
                if (shortHair != null && shortHair.getId() == id) {
                    return 2;
                } else if (middleHair != null && middleHair.getId() == id) {
                    return 1;
                }
            }
        } else {
            if (longHair == null) {
                if (middleHair != null) {
                    return 1;
                } else if (shortHair != null) {
                    return 2;
                }
            }
        }

        return 0;

    }

    /**
     * These three checks return false for a missing group, so unlike the mark methods they need no
     * has check first.
     */
    public boolean shouldShowLongHairNotice() {

        if (longHair == null) {
            return false;
        } else {
            long id = longHair.getId();
            return notices.shouldShowNotice(id);
        }

    }

    public boolean shouldShowMiddleHairNotice() {

        if (middleHair == null) {
            return false;
        } else {
            long id = middleHair.getId();
            return notices.shouldShowNotice(id);
        }

    }

    public boolean shouldShowShortHairNotice() {

        if (shortHair == null) {
            return false;
        } else {
            long id = shortHair.getId();
            return notices.shouldShowNotice(id);
        }

    }

    public boolean hasLongHair() {
        return longHair != null;
    }

    public boolean hasMiddleHair() {
        return middleHair != null;
    }

    public boolean hasShortHair() {
        return shortHair != null;
    }

    /**
     * Mark and build methods dereference their group directly; call them only when the matching
     * has* method returns true.
     */
    public void markLongHairNoticeRead() {
        long id = longHair.getId();
        notices.markNoticeRead(id);
    }

    public void markShortHairNoticeRead() {
        long id = shortHair.getId();
        notices.markNoticeRead(id);
    }

    public void markMiddleHairNoticeRead() {
        long id = middleHair.getId();
        notices.markNoticeRead(id);
    }

    /**
     * Meaningful only right after a build that followed setSelectedId; otherwise it is -1.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ArrayList<TemplateItem> buildMiddleItems() {
        return buildItems(middleHair.getTempVos());
    }

    public ArrayList<TemplateItem> buildShortItems() {
        return buildItems(shortHair.getTempVos());
    }

    public ArrayList<TemplateItem> buildLongItems() {
        return buildItems(longHair.getTempVos());
    }
}
