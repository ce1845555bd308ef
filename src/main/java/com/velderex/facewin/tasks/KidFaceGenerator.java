/*
 * Generates a child-face bitmap on its own thread from a photo and a star's templates. It picks a
 * random child template, avoiding the one used last, makes sure both that template and the star's
 * parent template are cached, and passes both image paths with the photo and the template's
 * proportion to FaceChangeInterface.CreateKid. Each missing input or failed step ends in
 * onFailure, an OutOfMemoryError ends in onOutOfMemory, and success gives onSuccess with the
 * bitmap and the template's expand string. lastTemplateId is static, so the no-repeat rule holds
 * across instances until resetLastTemplateId clears it.
 */
package com.velderex.facewin.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.datas.models.MaterialObject;
import com.velderex.facewin.datas.models.StarObject;
import com.velderex.facewin.datas.models.TemplateObject;
import com.velderex.facewin.repository.TemplateCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class KidFaceGenerator extends Thread {
	/**
	 * Id of the template used in the last successful generation; 0 means none has been recorded.
	 */
	static long lastTemplateId = 0L;
	Context context;
	Bitmap photo;
	StarObject star;
	KidFaceCallback callback;

	public KidFaceGenerator(Context context, Bitmap photo, StarObject star) {
		this.context = context;
		this.photo = photo;
		this.star = star;
	}

	public static void resetLastTemplateId() {
		lastTemplateId = 0L;
	}

	public void setCallback(KidFaceCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		super.run();
		try {
			// A recycled bitmap cannot be read, so it fails the same way as a missing photo.
			if ((this.photo == null) || (this.photo.isRecycled())) {
				if (this.callback != null) {
					this.callback.onFailure();
				}
			} else {
				ArrayList childList = this.star.getTempVos();
				if ((childList == null) || (childList.isEmpty())) {
					if (this.callback != null) {
						this.callback.onFailure();
					}
				} else {
					TemplateObject parentTmp = this.star.getParentTemp();
					if (parentTmp == null) {
						if (this.callback != null) {
							this.callback.onFailure();
						}
					} else {
						// Works on a copy so that removing the last template leaves the star's own
						// list intact.
						ArrayList<TemplateObject> optionList = new ArrayList(childList);
						// Avoid picking the same template twice in a row
						if (optionList.size() > 1) {
							// Removal happens only with two or more options, so at least one
							// stays: ids 5, 7, 9 with last id 7 leave 5 and 9, while a single
							// template 7 is reused.
							if (lastTemplateId != 0L) {
								Iterator<TemplateObject> optionIterator = optionList.iterator();
								TemplateObject lastTemplate = null;
								while (optionIterator.hasNext()) {
									TemplateObject candidate = optionIterator.next();
									if (candidate.getId() == lastTemplateId) {
										lastTemplate = candidate;
										break;
									}
								}
								// When the last id is not in the list, lastTemplate stays null and
								// remove(null) changes nothing.
								optionList.remove(lastTemplate);
							}
						}
						int count = optionList.size();
						Random random = new Random();
						// count is at least 1 here, so nextInt never gets zero.
						int optionIdx = random.nextInt(count);
						TemplateObject selected = optionList.get(optionIdx);
						MaterialObject material = selected.getMaterial();
						// A cached template skips the download; otherwise a null from
						// downloadTemplate ends the run with onFailure, and the parent template
						// below follows the same rule.
						if (!TemplateCache.isTemplateCached(this.context, material.getUrl())
								&& TemplateCache.downloadTemplate(this.context, material.getUrl(), material.getMd5()) == null) {
							if (this.callback != null) {
								this.callback.onFailure();
							}
						} else {
							String srcPath = TemplateCache.findImagePath(this.context, material.getUrl());
							// A cached template with no image path also counts as a failure.
							if (TextUtils.isEmpty(srcPath)) {
								if (this.callback != null) {
									this.callback.onFailure();
								}
							} else {
								MaterialObject parentMaterial = parentTmp.getMaterial();
								if (!TemplateCache.isTemplateCached(this.context, parentMaterial.getUrl())
										&& TemplateCache.downloadTemplate(this.context, parentMaterial.getUrl(), parentMaterial.getMd5()) == null) {
									if (this.callback != null) {
										this.callback.onFailure();
									}
								} else {
									String parentPath = TemplateCache.findImagePath(this.context, parentMaterial.getUrl());
									if (TextUtils.isEmpty(parentPath)) {
										if (this.callback != null) {
											this.callback.onFailure();
										}
									} else {
										Bitmap kidBitmap = FaceChangeInterface.CreateKid(srcPath, parentPath, this.photo, selected.getProportion());
										if (kidBitmap == null) {
											if (this.callback != null) {
												this.callback.onFailure();
											}
										} else {
											// The id is recorded only after CreateKid returns a
											// bitmap, so failed attempts do not affect the next
											// pick.
											lastTemplateId = selected.getId();
											String expandStr = selected.getExpand();
											if (this.callback != null) {
												this.callback.onSuccess(kidBitmap, expandStr);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			// Out-of-memory has its own callback, so callers can handle it apart from an ordinary
			// failure.
			e.printStackTrace();
			if (this.callback != null) {
				this.callback.onOutOfMemory();
			}
		}
	}

	/**
	 * Every method here is called on the generator's own thread.
	 */
	public static abstract interface KidFaceCallback {
		public abstract void onFailure();

		public abstract void onSuccess(Bitmap bitmap, String expand);

		public abstract void onOutOfMemory();
	}
}
