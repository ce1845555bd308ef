/*
 * Saves a generated kid image as two files: the output bitmap to the public pictures dir under a
 * time-stamped name, and a second bitmap under the fixed name temp_kid.jpg in the app temp dir.
 * When both saves succeed it asks the media scanner to index the public file and calls onSaved
 * with both paths. If either save fails it calls onResult(false, null) on the listener kept by the
 * base class.
 */
package com.velderex.facewin.tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.util.ImageUtils;

import java.io.File;

public class KidFaceSaveTask extends BitmapSaveTask {
	KidFaceSaveCallback callback;

	public KidFaceSaveTask(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}

	public void setCallback(KidFaceSaveCallback callback) {
		// The callback is registered both as the base-class listener, which gets the failure
		// result, and here for onSaved.
		super.setListener(callback);
		this.callback = callback;
	}

	@Override
	protected void saveBitmap(Bitmap tempBitmap, Bitmap outBitmap) {
		File picturesDir = FileUtils.getPicturesDir();
		File tempDir = FileUtils.getTempDir(this.context);
		final File outFile = new File(picturesDir, "Img_" + System.currentTimeMillis() + ".jpg");
		File tempFile = new File(tempDir, "temp_kid.jpg");
		// Both saves run even if the first one fails, and success needs both of them.
		boolean outSaved = ImageUtils.saveBitmap(outBitmap, outFile, true) != null;
		boolean tempSaved = ImageUtils.saveBitmap(tempBitmap, tempFile, false) != null;

		if (outSaved && tempSaved) {
			try {
				this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outFile)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (this.callback != null) {
				this.callback.onSaved(outFile.getAbsolutePath(), tempFile.getAbsolutePath());
			}
		} else {
			if (this.listener != null) {
				this.listener.onResult(false, null);
			}
		}
	}

	public static abstract interface KidFaceSaveCallback extends ResultCallback {
		public abstract void onSaved(String path, String orgPath);
	}
}
