/*
 * Builds a gallery catalog from MediaStore in an AsyncTask: it queries images with mime type
 * image/jpeg, image/png or image/jpg, newest first, groups the files that exist and are non-empty
 * into one section per parent folder, and then puts an all-pictures section in front.
 * onPreExecute, onPostExecute and onCancelled run on the main thread and drive the callback, while
 * scanImages runs in the background. The cancelled flag set in onCancelled keeps onSuccess from
 * firing after a cancel.
 */
package com.velderex.facewin.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.gallery.Catalog;
import com.velderex.facewin.datas.gallery.Item;
import com.velderex.facewin.datas.gallery.Section;

import java.io.File;

public class GalleryScanTask extends AsyncTask<Void, Void, Catalog> {
	SimpleCallback<Catalog> callback;
	boolean cancelled;
	Context context;

	public GalleryScanTask(Context ctx) {
		this.context = ctx;
	}

	public void setCallback(SimpleCallback<Catalog> callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.callback != null) {
			this.callback.onStart();
		}
	}

	@Override
	protected void onPostExecute(Catalog catalog) {
		deliverResult(catalog);
	}

	/**
	 * Suppresses onSuccess once onCancelled has set the flag; a null catalog from a failed query
	 * is still passed to onSuccess.
	 */
	protected void deliverResult(Catalog catalog) {
		super.onPostExecute(catalog);
		if (!this.cancelled) {
			if (this.callback != null) {
				this.callback.onSuccess(catalog);
			}
		}
	}

	protected Catalog scanImages(Void... params) {
		ContentResolver contentResolver = this.context.getContentResolver();
		long startTime = System.currentTimeMillis();
		// Sorting by date_added DESC puts the newest images first, which both cover choices below
		// rely on.
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_size", "datetaken"}, "mime_type=? or mime_type=? or mime_type=?", new String[]{"image/jpeg", "image/png", "image/jpg"}, "date_added DESC");
		Log.e("TAG", "query time : " + (System.currentTimeMillis() - startTime));
		if (cursor != null) {
			try {
				Catalog catalog = new Catalog();
				int dataColumn = cursor.getColumnIndex("_data");
				int dateColumn = cursor.getColumnIndex("datetaken");
				int sizeColumn = cursor.getColumnIndex("_size");
				while (cursor.moveToNext()) {
					String path = cursor.getString(dataColumn);
					long timestamp = cursor.getLong(dateColumn);
					long dataLen = cursor.getLong(sizeColumn);
					// Rows with size 0 or no path are skipped, as are paths that are directories
					// or no longer exist on disk.
					if ((dataLen != 0l) && (path != null)) {
						File pictureFile = new File(path);
						File pictureParent = pictureFile.getParentFile();
						if ((pictureParent != null) && (!pictureFile.isDirectory()) && (pictureFile.exists())) {
							String folderName = pictureParent.getName();
							String folderPath = pictureParent.getAbsolutePath();
							Item item = new Item();
							item.setPath(path);
							item.setTimestamp(timestamp);
							// The first image seen in a folder creates its section and becomes its
							// cover, which is the newest image there.
							if (!catalog.sectionIndex.containsKey(folderPath)) {
								Section section = new Section();
								// Folder sections are stamped with System.nanoTime(), while the
								// all section built below gets 0.
								section.setTimestamp(System.nanoTime());
								section.setFolderName(folderName);
								section.setCoverPath(path);
								catalog.addSection(folderPath, section);
								catalog.addItemToSection(folderPath, item);
							} else {
								catalog.addItemToSection(folderPath, item);
							}
							// Every kept item also goes into the catalog's flat list, in query
							// order, which becomes the all section's items.
							catalog.addItem(item);
						}
					}
				}
				cursor.close();
				Log.e("TAG", "search pic time : " + (System.currentTimeMillis() - startTime));
				// Prepend an "all pictures" section holding every item
				if (catalog.items.size() > 0) {
					Section section = new Section();
					// A timestamp of 0 sets the all section apart from the folder sections stamped
					// above.
					section.setTimestamp(0l);
					section.setFolderName(this.context.getString(R.string.gallery_picture_all_folder));
					section.setItems(catalog.items);
					section.setImageCount(catalog.items.size());
					// The all section's cover is the newest image overall.
					section.setCoverPath(catalog.items.get(0).getPath());
					// It is inserted at index 0 only after every folder section exists, so it
					// always comes first; when no image was kept, no all section is added.
					catalog.sections.add(0, section);
				}
				return catalog;
			} catch (Exception e) {
				// Any exception while reading rows is logged and the method falls through to
				// return null.
				e.printStackTrace();
			}
		}
		// Null when the query returns no cursor or reading the rows fails.
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Setting the flag stops deliverResult from reporting success after a cancel.
		this.cancelled = true;
		if (this.callback != null) {
			this.callback.onCancel();
		}
	}

	@Override
	protected Catalog doInBackground(Void... params) {
		return scanImages(params);
	}
}
