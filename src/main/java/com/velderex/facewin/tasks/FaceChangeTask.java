/*
 * Runs a face swap on a background thread: it takes the user's photo path and the star's family
 * template, swaps every face in the template with the decoded photo, and reports one result path
 * or null through the callback. Results are cached in the temp dir under a name hashed from the
 * photo path plus the template URL, so a repeat request returns the existing file without redoing
 * the work. Set every field through the setters before start(), since run() reads them directly.
 */
package com.velderex.facewin.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.datas.models.MaterialObject;
import com.velderex.facewin.datas.models.StarObject;
import com.velderex.facewin.repository.TemplateCache;
import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.util.Md5Utils;

import java.io.File;

public class FaceChangeTask extends Thread {
	Context context;
	String imagePath;
	StarObject star;
	Point targetSize;
	FaceChangeCallback callback;

	public FaceChangeTask(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setStar(StarObject star) {
		this.star = star;
	}

	public void setTargetSize(Point targetSize) {
		this.targetSize = targetSize;
	}

	public void setCallback(FaceChangeCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		super.run();
		try {
			if (TextUtils.isEmpty(this.imagePath)) {
				if (this.callback != null) {
					this.callback.onResult(null);
				}
			} else if ((this.star != null) && (this.star.getFamilyTemp() != null) && (this.star.getFamilyTemp().getMaterial() != null)) {
				MaterialObject material = this.star.getFamilyTemp().getMaterial();
				String url = material.getUrl();
				// The cache key joins the photo path and the template URL, so changing either one
				// gives a different output file; the same photo with two templates yields two
				// cached files.
				File outputFile = new File(FileUtils.getTempDir(context), Md5Utils.md5String(this.imagePath + url) + ".jpg");
				if (outputFile.exists()) {
					if (this.callback != null) {
						this.callback.onResult(outputFile.getAbsolutePath());
					}
				} else if (!TemplateCache.isTemplateCached(this.context, url)
						&& TemplateCache.downloadTemplate(this.context, url, material.getMd5()) == null) {
					if (this.callback != null) {
						this.callback.onResult(null);
					}
				} else {
					String srcTempPath = TemplateCache.findImagePath(this.context, material.getUrl());
					// The photo is decoded downsampled toward targetSize, whose x and y are read
					// here, so targetSize must have been set.
					Bitmap bitmap = ImageUtils.decodeSampled(this.imagePath, this.targetSize.x, this.targetSize.y);
					// The swap writes first to a same-named file in the documents temp dir and is
					// copied into the cache only on success, so a failed swap leaves no cached
					// output that a later run would return.
					File tmpFile = new File(FileUtils.getDocumentsTempDir(), outputFile.getName());
					boolean ret = FaceChangeInterface.ChangeAllFace(srcTempPath, tmpFile.getAbsolutePath(), bitmap);
					if (!ret) {
						if (this.callback != null) {
							this.callback.onResult(null);
						}
						if (!bitmap.isRecycled()) {
							try {
								bitmap.recycle();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						FileUtils.copyFile(tmpFile, outputFile);
						tmpFile.delete();
						if (!bitmap.isRecycled()) {
							try {
								bitmap.recycle();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (this.callback != null) {
							this.callback.onResult(outputFile.getAbsolutePath());
						}
					}
				}
			} else if (this.callback != null) {
				this.callback.onResult(null);
			}
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError from decoding or swapping becomes a null result instead of
			// ending the thread; other throwables are not caught here.
			e.printStackTrace();
			if (this.callback != null) {
				this.callback.onResult(null);
			}
		}
	}

	/**
	 * onResult is called on the task's own thread, with the output path or with null for any
	 * failure.
	 */
	public static abstract interface FaceChangeCallback {
		public abstract void onResult(String path);
	}
}
