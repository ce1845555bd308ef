/*
 * Finds, on its own thread, which group owns a template id, using responses already held in
 * ResponseCache rather than the network. The type picks the page searched: 1 the men's star page,
 * 3 the hair page, 4 the style page. It walks each group's templates in order and reports the
 * first matching group's id through onFound, or -1 when nothing matches, the cached page is
 * invalid or the type is unknown. A run that completes makes one onFound call.
 */
package com.velderex.facewin.tasks;

import android.content.Context;

import com.velderex.facewin.datas.models.CommonTemplateDataObject;
import com.velderex.facewin.datas.models.StarObject;
import com.velderex.facewin.datas.models.TemplateObject;
import com.velderex.facewin.datas.responses.CommonTemplatePageResponse;
import com.velderex.facewin.datas.responses.StarPageResponse;
import com.velderex.facewin.repository.ResponseCache;

import java.util.Iterator;

public class TemplateStarFinder extends Thread {
	Context context;
	int type;
	long templateId;
	StarIdCallback callback;

	public TemplateStarFinder(Context context, int type, long templateId) {
		this.context = context.getApplicationContext();
		this.type = type;
		this.templateId = templateId;
	}

	public void setCallback(StarIdCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		super.run();
		// Each case returns right after reporting a match, so reaching the code after the switch
		// means no match was found.
		switch (type) {
			case 1: {
				StarPageResponse starPageResponse = ResponseCache.getMenStars(context);
				if (ResponseCache.isValidStarPage(starPageResponse)) {
					Iterator<StarObject> starObjectIterator = starPageResponse.getObj().getStars().iterator();
					while (starObjectIterator.hasNext()) {
						StarObject starObject = starObjectIterator.next();
						Iterator<TemplateObject> temps = starObject.getTempVos().iterator();
						while (temps.hasNext()) {
							TemplateObject templateObject = temps.next();
							// The first match wins; if two groups hold the same template id, the
							// earlier group in the list is reported, its star id for type 1.
							if (templateObject.getId() == templateId) {
								if (callback != null) {
									callback.onFound(starObject.getId());
								}
								return;
							}
						}
					}
				}
				break;
			}
			case 3: {
				CommonTemplatePageResponse commonTemplatePageResponse = ResponseCache.getHairPage(context);
				if (ResponseCache.isValidTemplatePage(commonTemplatePageResponse)) {
					Iterator<CommonTemplateDataObject> dataIterator = commonTemplatePageResponse.getObj().getListData().iterator();
					while (dataIterator.hasNext()) {
						CommonTemplateDataObject dataObject = dataIterator.next();
						Iterator<TemplateObject> temps = dataObject.getTempVos().iterator();
						while (temps.hasNext()) {
							TemplateObject templateObject = temps.next();
							if (templateObject.getId() == templateId) {
								if (callback != null) {
									callback.onFound(dataObject.getId());
								}
								return;
							}
						}
					}
				}
				break;
			}
			case 4: {
				CommonTemplatePageResponse commonTemplatePageResponse = ResponseCache.getStylePage(this.context);
				if (ResponseCache.isValidTemplatePage(commonTemplatePageResponse)) {
					Iterator<CommonTemplateDataObject> dataIterator = commonTemplatePageResponse.getObj().getListData().iterator();
					while (dataIterator.hasNext()) {
						CommonTemplateDataObject dataObject = dataIterator.next();
						Iterator<TemplateObject> temps = dataObject.getTempVos().iterator();
						while (temps.hasNext()) {
							TemplateObject templateObject = temps.next();
							if (templateObject.getId() == this.templateId) {
								if (this.callback != null) {
									this.callback.onFound(dataObject.getId());
								}
								return;
							}
						}
					}
				}
				break;
			}
			default:
				break;
		}
		if (this.callback != null) {
			// -1 covers no match, an invalid cached page and an unsupported type alike.
			this.callback.onFound(-1L);
		}
	}

	/**
	 * onFound runs on the finder's thread, not on the main thread.
	 */
	public static abstract interface StarIdCallback {
		public abstract void onFound(long id);
	}
}
