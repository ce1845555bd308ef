/*
 * Contract for kids page list data: rebuild refills the item list, character tags and index maps
 * that the getters return, and getParents and getRecommend expose the raw lists those are built
 * from.
 */
package com.velderex.facewin.adapters;

import com.velderex.facewin.datas.StarItemBase;
import com.velderex.facewin.datas.StatusMessage;
import com.velderex.facewin.datas.models.StarObject;

import java.util.ArrayList;
import java.util.HashMap;

public interface KidsPageSource {

    ArrayList<StatusMessage> getCharacterTags();

    HashMap<String, Integer> getParentIndexMap();

    HashMap<String, Integer> getRecommendIndexMap();

    ArrayList<StarItemBase> getItems();

    ArrayList<StarObject> getParents();

    ArrayList<StarObject> getRecommend();

    void rebuild();
}
