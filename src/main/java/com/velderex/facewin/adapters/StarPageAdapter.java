package com.velderex.facewin.adapters;

import android.content.Context;

import com.velderex.facewin.datas.FlaggedStarItem;
import com.velderex.facewin.datas.StarItemBase;
import com.velderex.facewin.datas.StatusMessage;
import com.velderex.facewin.datas.TemplateItem;
import com.velderex.facewin.datas.models.StarObject;
import com.velderex.facewin.datas.models.StarPageDataObject;
import com.velderex.facewin.datas.models.TemplateObject;
import com.velderex.facewin.datas.responses.StarPageResponse;
import com.velderex.facewin.repository.NoticeManager;
import com.velderex.facewin.repository.TemplateCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid adapter for star selection page and boost pack page
 */
public class StarPageAdapter implements KidsPageSource {

	Context context;
	StarPageResponse response;

	NoticeManager notices;
	// star id when page initiated
	long selectedStarId = 0;
	// star position when page initiated
	int selectedStarIndex = 0;
	// template id when page initiated
	long pendingTemplateId = 0;
	// template position when page initiated
	int selectedTemplateIndex = 0;

	HashMap<String, Integer> sectionIndexes = new HashMap<String, Integer>();
	HashMap<String, Integer> groupIndexes = new HashMap<String, Integer>();
	ArrayList<StarItemBase> rows = new ArrayList<StarItemBase>();
	ArrayList<StatusMessage> sections = new ArrayList<StatusMessage>();
	ArrayList<FlaggedStarItem> starGroups = new ArrayList<FlaggedStarItem>();

	public StarPageAdapter(Context context, StarPageResponse response, long starId, NoticeManager notices) {
		super();
		this.context = context;
		this.response = response;
		this.selectedStarId = starId;
		this.notices = notices;
	}

	public void setPendingTemplateId(long templateId) {
		this.pendingTemplateId = templateId;
	}

	/**
	 * core method for building the aggregated star list items in boost-pack page<br>
	 * group items by 2 and present them as a line in the boost-pack page grid list<br>
	 * and record the selected star position and the group position of each character
	 */
	public void buildStarGroups() {
		// Both collections are cleared first, so a repeat call rebuilds them instead of appending
		// to the old ones.
		starGroups.clear();
		groupIndexes.clear();
		ArrayList<StarObject> stars = response.getObj().getStars();
		// group the items and flat on screen
		int size = stars.size();
		int remains = size % 2;
		// Stars are paired two per row, and an odd count leaves one star in the last row. With 5
		// stars, groupSize = 2 + 1 = 3 and the last row holds only star 4.
		int groupSize = size / 2 + (remains == 0 ? 0 : 1);

		for (int group = 0; group < groupSize; group++) {
			StarObject[] starGroup;
			if (group == groupSize - 1 && remains > 0)
				starGroup = new StarObject[remains];
			else
				starGroup = new StarObject[2];
			int[] starGroupIndexes = new int[starGroup.length];
			boolean[] starGroupNotices = new boolean[starGroup.length];
			for (int j = 0; j < starGroupIndexes.length; j++) {
				// Row g holds stars 2g and 2g+1, in list order.
				starGroupIndexes[j] = group * 2 + j;
				starGroup[j] = stars.get(starGroupIndexes[j]);
				// If no star has selectedStarId, selectedStarIndex keeps its previous value, which
				// starts at 0.
				if (starGroup[j].getId() == selectedStarId) {
					selectedStarIndex = starGroupIndexes[j];
				}
				starGroupNotices[j] = false;
				String character = starGroup[j].getCharacter();
				// Only the first row where a character appears is recorded. The value is
				// starGroups.size() because this row is added only after the loop.
				if (!groupIndexes.containsKey(character)) {
					groupIndexes.put(character, starGroups.size());
				}
			}
			// On this page every notice flag is false, unlike in rebuild.
			FlaggedStarItem starItem = new FlaggedStarItem(0, starGroupIndexes, starGroup, starGroupNotices);
			starGroups.add(starItem);
		}
		// build the aggregated star character tags
		buildSections(stars, size);
	}

	/**
	 * build the rows of the star selection page
	 */
	@Override
	public void rebuild() {
		// Row types in order: 0 is the empty first line, 1 is a head shown only when selected
		// stars exist, 2 holds rows of selected stars, 3 is the separator, 4 holds rows of all
		// stars and 5 is the tail.
		rows.clear();
		// set first line empty
		StarItemBase firstRow = new StarItemBase(0);
		rows.add(firstRow);
		StarPageDataObject data = response.getObj();
		// With no data, rows holds only the empty first line, and sections and groupIndexes keep
		// whatever they held before.
		if (data != null) {
			// add selected stars
			ArrayList<StarObject> mainStars = data.getSelectStars();
			// group the items and flat on screen
			int mainSize = mainStars.size();
			int mainRemains = mainSize % 2;
			int mainGroupSize = mainSize / 2 + (mainRemains == 0 ? 0 : 1);
			if (mainSize > 0) {
				// set head empty
				StarItemBase head = new StarItemBase(1);
				rows.add(head);
			}
			for (int group = 0; group < mainGroupSize; group++) {
				StarObject[] mainStarGroup;
				if (group == mainGroupSize - 1 && mainRemains > 0)
					mainStarGroup = new StarObject[mainRemains];
				else
					mainStarGroup = new StarObject[2];

				int[] starGroupIndexes = new int[mainStarGroup.length];
				boolean[] starGroupNotices = new boolean[mainStarGroup.length];
				for (int j = 0; j < starGroupIndexes.length; j++) {
					// These indexes point into mainStars, not into rows.
					starGroupIndexes[j] = group * 2 + j;
					mainStarGroup[j] = mainStars.get(starGroupIndexes[j]);
					starGroupNotices[j] = notices.shouldShowNotice(mainStarGroup[j].getId());
				}
				// row of selected stars
				StarItemBase starGroupItem = new StarItemBase(2, starGroupIndexes,
						mainStarGroup, starGroupNotices);
				rows.add(starGroupItem);
			}
			// separator between selected stars and all stars
			StarItemBase middle = new StarItemBase(3);
			rows.add(middle);
			// add stars
			ArrayList<StarObject> stars = data.getStars();
			// group the items and flat on screen
			int size = stars.size();
			int remains = size % 2;
			int groupSize = size / 2 + (remains == 0 ? 0 : 1);
			// Values put here are absolute positions in rows, since rows.size() before the add is
			// this row's index. They therefore count the leading rows and the selected-star rows.
			groupIndexes.clear();
			for (int group = 0; group < groupSize; group++) {
				StarObject[] starGroup;
				if (group == groupSize - 1 && remains > 0)
					starGroup = new StarObject[remains];
				else
					starGroup = new StarObject[2];
				boolean[] starGroupNotices = new boolean[starGroup.length];
				int[] starGroupIndexes = new int[starGroup.length];
				for (int j = 0; j < starGroupIndexes.length; j++) {
					starGroupIndexes[j] = group * 2 + j;
					starGroup[j] = stars.get(starGroupIndexes[j]);
					starGroupNotices[j] = notices.shouldShowNotice(starGroup[j].getId());
					// check character tag
					String character = starGroup[j].getCharacter();
					if (!groupIndexes.containsKey(character)) {
						groupIndexes.put(character, rows.size());
					}
				}
				// row of stars
				StarItemBase starGroupItem = new StarItemBase(4, starGroupIndexes, starGroup,
						starGroupNotices);
				rows.add(starGroupItem);
			}
			// last row
			StarItemBase tail = new StarItemBase(5);
			rows.add(tail);
			// build the aggregated star character tags
			buildSections(stars, size);

		}

	}

	/**
	 * core method for building the aggregated star character list in star selection page<br>
	 * group items by character and set their index as position
	 */
	protected void buildSections(ArrayList<StarObject> stars, int size) {

		// Tags follow first-appearance order, and sectionIndexes maps each character to its tag
		// position. For characters A, A, B the tags are [A, B] and the map is {A: 0, B: 1}.
		sections.clear();
		sectionIndexes.clear();
		ArrayList<String> tags = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			StarObject star = stars.get(i);
			if (!tags.contains(star.getCharacter())) {
				tags.add(star.getCharacter());
				// A null character gives the tag text "null", while the map key stays null.
				StatusMessage item = new StatusMessage(false, "" + star.getCharacter());
				sections.add(item);
				sectionIndexes.put(star.getCharacter(), sections.size() - 1);
			}
		}
	}

	/**
	 * build the template items of the selected star for boost pack
	 *
	 * @param selectedPosition position of selected star
	 */
	public ArrayList<TemplateItem> buildTemplateRows(int selectedPosition) {
		ArrayList<TemplateItem> items = new ArrayList<TemplateItem>();
		// selectedPosition indexes getStars(), the same list buildStarGroups pairs up. An
		// out-of-range value throws.
		StarObject star = response.getObj().getStars().get(selectedPosition);
		ArrayList<TemplateObject> templates = star.getTempVos();
		selectedTemplateIndex = 0;
		int count = templates.size();
		for (int i = 0; i < count; i++) {
			TemplateObject temp = templates.get(i);
			// The pending id is used at most once. Afterwards it is -1, so later calls leave
			// selectedTemplateIndex at 0.
			if (pendingTemplateId > 0 && temp.getId() == pendingTemplateId) {
				selectedTemplateIndex = i;
				pendingTemplateId = -1;
			}
			// 0 for the first item, 2 for the last one, 1 otherwise
			int type = i == 0 ? 0 : (i == count - 1 ? 2 : 1);
			TemplateItem item = new TemplateItem(type, i, temp);
			// An item needs download only while its material URL is not in the template cache.
			item.needsDownload = !TemplateCache.isTemplateCached(context, temp.getMaterial().getUrl());
			item.progress = -1;
			item.showNotice = notices.shouldShowNotice(temp.getId());
			items.add(item);
		}
		pendingTemplateId = -1;
		return items;
	}

	@Override
	public ArrayList<StatusMessage> getCharacterTags() {
		return sections;
	}

	@Override
	public ArrayList<StarItemBase> getItems() {
		return rows;
	}

	@Override
	public HashMap<String, Integer> getRecommendIndexMap() {
		return sectionIndexes;
	}

	@Override
	public HashMap<String, Integer> getParentIndexMap() {
		return groupIndexes;
	}

	public ArrayList<FlaggedStarItem> getStarGroups() {
		return starGroups;
	}

	@Override
	public ArrayList<StarObject> getRecommend() {
		// This returns null only when response is null. A null getObj() still throws here.
		return response != null ? response.getObj().getSelectStars() : null;
	}

	@Override
	public ArrayList<StarObject> getParents() {
		return response != null ? response.getObj().getStars() : null;
	}

	public int getSelectedStarIndex() {
		return selectedStarIndex;
	}

	public int getSelectedTemplateIndex() {
		return selectedTemplateIndex;
	}

}
