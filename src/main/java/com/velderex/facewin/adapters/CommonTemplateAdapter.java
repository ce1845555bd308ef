package com.velderex.facewin.adapters;

import android.content.Context;

import com.velderex.facewin.datas.TemplateItem;
import com.velderex.facewin.datas.models.CommonTemplateDataObject;
import com.velderex.facewin.datas.models.TemplateObject;
import com.velderex.facewin.datas.responses.CommonTemplatePageResponse;
import com.velderex.facewin.repository.NoticeManager;
import com.velderex.facewin.repository.TemplateCache;

import java.util.ArrayList;

public class CommonTemplateAdapter {

	Context context;
	CommonTemplatePageResponse response;

	NoticeManager notices;
	// template id when page initiated
	long pendingTemplateId = -1;
	// template position in group when page initiated
	int selectedTemplateIndex = -1;
	// group index of common templates when page initiated
	int selectedCommonIndex = 0;

	ArrayList<CommonTemplateDataObject> listData;

	public CommonTemplateAdapter(Context context, CommonTemplatePageResponse response, NoticeManager notices) {
		super();
		this.context = context;
		this.response = response;
		this.notices = notices;
		// The group list is read once, at construction.
		listData = response.getObj().getListData();
	}

	public void setPendingTemplateId(long templateId) {
		this.pendingTemplateId = templateId;
	}

	/*
	 * set selectedCommonIndex by group id
	 */
	public void selectTemplateById(long id) {
		// If no group has this id, selectedCommonIndex keeps its previous value.
		int i = 0;
		for (CommonTemplateDataObject t : listData) {
			if (t.getId() == id) {
				selectedCommonIndex = i;
				break;
			}
			i++;
		}
	}

	public ArrayList<CommonTemplateDataObject> getListData() {
		return listData;
	}

	/**
	 * build the item list for boost pack<br>
	 * 
	 * @param selectedPosition
	 *            position of selected common template group
	 */
	public ArrayList<TemplateItem> buildTemplateRows(int selectedPosition) {
		ArrayList<TemplateItem> items = new ArrayList<TemplateItem>();
		// This is reset on every call, so -1 afterwards means the pending template is not in this
		// group.
		selectedTemplateIndex = -1;
		CommonTemplateDataObject t = listData.get(selectedPosition);
		ArrayList<TemplateObject> templates = t.getTempVos();
		// Only templates of the group whose character is exactly "cartoon" are cartoon templates.
		boolean isCartoon = "cartoon".equals(t.getCharacter());
		// A group with null templates yields an empty list, but the pending id is still consumed
		// below.
		if (templates != null) {
			int count = templates.size();
			for (int i = 0; i < count; i++) {
				// 0 for the first item, 2 for the last one, 1 otherwise
				int type = i == 0 ? 0 : (i == count - 1 ? 2 : 1);
				TemplateObject temp = templates.get(i);
				if (pendingTemplateId > 0 && temp.getId() == pendingTemplateId) {
					selectedTemplateIndex = i;
					pendingTemplateId = -1;
				}
				TemplateItem item = new TemplateItem(type, i, temp);
				item.showNotice = notices.shouldShowNotice(temp.getId());
				// flag templates of the cartoon group
				item.isCartoon = isCartoon;
				item.needsDownload = !TemplateCache.isTemplateCached(context, temp.getMaterial().getUrl());
				items.add(item);
			}
		}
		pendingTemplateId = -1;
		return items;
	}

	public int getSelectedTemplateIndex() {
		return selectedTemplateIndex;
	}

	public int getSelectedCommonIndex() {
		return selectedCommonIndex;
	}

}
