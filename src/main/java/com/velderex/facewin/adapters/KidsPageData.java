/*
 * Turns a kids page response into list data for two screens. rebuild makes a flat list of marker
 * entries and two-per-row entries for recommendations and parents, plus character tags and maps
 * from character to position. buildParentRows makes a one-column parent list with a preselected
 * position. Both read notice state from NoticeManager at build time, so a fresh build is needed to
 * reflect notices marked read since. The target id set by setTargetId applies to one
 * buildParentRows call only.
 */
package com.velderex.facewin.adapters;

import com.velderex.facewin.datas.SingleStarItem;
import com.velderex.facewin.datas.StarItem;
import com.velderex.facewin.datas.StarItemBase;
import com.velderex.facewin.datas.StatusMessage;
import com.velderex.facewin.datas.models.KidPageDataObject;
import com.velderex.facewin.datas.models.StarObject;
import com.velderex.facewin.datas.responses.KidsPageResponse;
import com.velderex.facewin.repository.NoticeManager;

import java.util.ArrayList;
import java.util.HashMap;

public class KidsPageData implements KidsPageSource {

    /**
     * getParents and getRecommend return null when this is null, but rebuild and buildParentRows
     * dereference it directly.
     */
    KidsPageResponse response;
    ArrayList<StarItemBase> items = new ArrayList<>();
    ArrayList<SingleStarItem> parentRows = new ArrayList<>();
    /**
     * Maps a character to the index in items of the first parent row that holds it.
     */
    HashMap<String, Integer> parentIndexMap = new HashMap<>();
    /**
     * Maps a character to its index in tags. It is filled by buildCharacterTags from the parent
     * list.
     */
    HashMap<String, Integer> recommendIndexMap = new HashMap<>();
    ArrayList<StatusMessage> tags = new ArrayList<>();
    NoticeManager notices;

    /**
     * -1 means no parent is targeted.
     */
    long targetId = -1;
    int selectedPosition = 0;

    public KidsPageData(KidsPageResponse response, NoticeManager notices) {
        this.response = response;
        this.notices = notices;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    @Override
    public ArrayList<StatusMessage> getCharacterTags() {
        return tags;
    }

    @Override
    public HashMap<String, Integer> getParentIndexMap() {
        return parentIndexMap;
    }

    @Override
    public HashMap<String, Integer> getRecommendIndexMap() {
        return recommendIndexMap;
    }

    @Override
    public ArrayList<StarItemBase> getItems() {
        return items;
    }

    @Override
    public ArrayList<StarObject> getParents() {
        return response != null? response.getObj().getParents() : null;
    }

    @Override
    public ArrayList<StarObject> getRecommend() {
        return response != null? response.getObj().getRecommend() : null;
    }

    /**
     * Walks the first MAX parents and adds one tag per distinct character, in first-seen order,
     * mapping each character to its tag index. Example: characters a, b, a, c give tags a, b, c,
     * with a at 0, b at 1 and c at 2. MAX must not exceed parents.size().
     */
    protected void buildCharacterTags(ArrayList<StarObject> parents, int MAX) {
        tags.clear();
        recommendIndexMap.clear();

        ArrayList<String> characters = new ArrayList<>();

        for (int i = 0; i < MAX; i++) {
            StarObject object = parents.get(i);

            if (!characters.contains(object.getCharacter())) {
                characters.add(object.getCharacter());

                StatusMessage message = new StatusMessage(false, "" + object.getCharacter());
                tags.add(message);

                recommendIndexMap.put(object.getCharacter(), tags.size() - 1);
            }
        }
    }

    @Override
    public void rebuild() {
        // Resulting order: type 0, type 10 only when there are recommendations, type 2
        // recommendation rows, type 3, type 4 parent rows, then type 5.
        items.clear();

        StarItem item = new StarItem(0);
        items.add(item);

        KidPageDataObject info = response.getObj();

        ArrayList<StarObject> recommend = info.getRecommend();
        final int RECOMMEND_COUNT = recommend.size();
        final int remainder = RECOMMEND_COUNT % 2;
        // Rounds up: 5 recommendations give remainder 1 and 3 rows, and the last row holds index 4
        // alone.
        final int RECOMMEND_ROWS = RECOMMEND_COUNT / 2 + (remainder == 0? 0 : 1);

        if (RECOMMEND_COUNT > 0) {
            StarItem spacing = new StarItem(10);
            items.add(spacing);
        }

        // recommendations are laid out two per row; the last row may hold one
        for (int i = 0; i < RECOMMEND_ROWS; i++) {
            StarObject[] objects;
            if (i == RECOMMEND_ROWS - 1 && remainder > 0) {
                objects = new StarObject[remainder];
            } else {
                objects = new StarObject[2];
            }
            int[] indexes = new int[objects.length];
            boolean[] selected = new boolean[objects.length];

            for (int j = 0; j < indexes.length; j++) {
                // Row i holds list indexes 2i and 2i + 1. The selected array carries notice state
                // for each id, not a user choice.
                int index = i * 2 + j;
                indexes[j] = index;
                objects[j] = recommend.get(index);
                selected[j] = notices.shouldShowNotice(objects[j].getId());
            }

            item = new StarItem(2, indexes, objects, selected);
            items.add(item);

        }

        item = new StarItem(3);
        items.add(item);

        ArrayList<StarObject> parents = info.getParents();

        // Only parentIndexMap is cleared here; tags and recommendIndexMap are cleared inside
        // buildCharacterTags.
        parentIndexMap.clear();

        final int COUNT = parents.size();
        final int PAIR_REMAINDER = COUNT % 2;
        // Same rounding as for recommendations: 3 parents give 2 rows of sizes 2 and 1.
        final int PAIR_ROWS = COUNT / 2 + (PAIR_REMAINDER == 0? 0 : 1);

        for (int i = 0; i < PAIR_ROWS; i++) {
            StarObject[] pairs;

            if (i == PAIR_ROWS - 1 && PAIR_REMAINDER > 0) {
                pairs = new StarObject[PAIR_REMAINDER];
            } else {
                pairs = new StarObject[2];
            }

            int[] indexes = new int[pairs.length];
            boolean[] selected = new boolean[pairs.length];

            for (int j = 0; j < indexes.length; j++) {
                int index = i * 2 + j;
                indexes[j] = index;
                pairs[j] = parents.get(index);
                selected[j] = notices.shouldShowNotice(pairs[j].getId());

                // remember the first row position of each character
                if (!parentIndexMap.containsKey(pairs[j].getCharacter())) {
                    // items.size() is the index this row will take, because the row is added only
                    // after this inner loop ends.
                    parentIndexMap.put(pairs[j].getCharacter(), items.size());
                }
            }

            item = new StarItem(4, indexes, pairs, selected);
            items.add(item);
        }

        item = new StarItem(5);
        items.add(item);

        // Passing COUNT makes the tags cover every parent.
        buildCharacterTags(parents, COUNT);
    }

    /**
     * Independent of rebuild: it fills only parentRows and selectedPosition and leaves items
     * untouched.
     */
    public void buildParentRows() {
        parentRows.clear();

        // Stays 0 when targetId matches no parent, so the first row is preselected by default.
        selectedPosition = 0;

        ArrayList<StarObject> parents = response.getObj().getParents();
        ArrayList<StarObject> recommend = response.getObj().getRecommend();

        final int PARENT_COUNT = parents.size();

        for (int i = 0; i < PARENT_COUNT; i++) {
            // position type: 0 = first, 2 = last, 1 = in between
            final int type = i == 0? 0 : (i == PARENT_COUNT - 1? 2 : 1);

            StarObject parent = parents.get(i);

            // link the parent to the first recommendation whose head is this parent
            if (recommend != null) {
                for (StarObject star : recommend) {
                    // This sets the recommend id on the shared parent object. A parent with no
                    // matching recommendation keeps whatever recommend id it already held.
                    if (star.getHeadId() == parent.getId()) {
                        parent.setRecommendId(star.getId());
                        break;
                    }
                }
            }

            // If several parents carry targetId, only the first is selected, since targetId
            // becomes -1 on the match.
            if (parent.getId() == targetId) {
                selectedPosition = i;
                targetId = -1;
            }

            SingleStarItem item = new SingleStarItem(type, parent);
            // Notice state follows the linked recommendation id, not the parent's own id.
            item.showNotice = notices.shouldShowNotice(parent.getRecommendId());

            parentRows.add(item);
        }

        // Cleared after every build, matched or not.
        targetId = -1;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ArrayList<SingleStarItem> getParentRows() {
        return parentRows;
    }
}
