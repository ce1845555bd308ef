/*
 * Downloads one template's material zip for a list row and keeps that row's TemplateItem state in
 * step. Setting the listener starts the asynchronous request right away; the file is saved in the
 * templates dir, and parseNetworkResponse passes it to TemplateCache.installDownloaded unless
 * cancelled, so onResponse gets the installed file or null. Progress, completion and errors update
 * item.needsDownload and item.progress and reach the listener with the row position. cancel()
 * clears the listener and aborts the call.
 */
package com.velderex.facewin.tasks;

import android.content.Context;

import com.velderex.facewin.datas.TemplateItem;
import com.velderex.facewin.datas.models.MaterialObject;
import com.velderex.facewin.repository.Analytics;
import com.velderex.facewin.repository.TemplateCache;
import com.velderex.facewin.util.DeviceInfo;
import com.velderex.facewin.util.FileUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The item's needsDownload and progress fields carry the download state of its row: progress is the
 * percent done, -1 after a failure.
 */
public class MaterialDownloader {
	/**
	 * Chooses which extra Analytics event a finished download records: 1, 3 or 4; any other value
	 * records only the general template event.
	 */
	int mode;
	int position;
	TemplateItem item;
	Context context;
	MaterialDownloadListener listener;
	RequestCall call;
	boolean cancelled = false;

	/**
	 * pos is handed back unchanged in onProgress and onError so the listener can refresh that row.
	 */
	public MaterialDownloader(Context ctx, int mode, int pos, TemplateItem item) {
		this.context = ctx.getApplicationContext();
		this.item = item;
		this.mode = mode;
		this.position = pos;
		cancelled = false;
	}

	/**
	 * Each call starts a new request and replaces call, so cancel() aborts only the latest one.
	 */
	public void setListener(MaterialDownloadListener listener) {
		this.listener = listener;
		MaterialObject materialObject = this.item.template.getMaterial();
		final String url = materialObject.getUrl();
		final String md5 = materialObject.getMd5();
		// The file name is derived from the URL through uniqueCacheName, so the same material
		// always lands at the same path.
		final String fileName = TemplateCache.uniqueCacheName(url) + ".zip";
		final File dir = FileUtils.getTemplatesDir(context);
		this.call = OkHttpUtils.get().headers(DeviceInfo.getHeaderMap(context)).tag(url).url(url).build();
		this.call.execute(new FileCallBack(dir.getAbsolutePath(), fileName) {
			@Override
			public void onResponse(File file, int id) {
				onFileReady(file, id);
			}

			@Override
			public void onError(Call requestCall, Exception e, int id) {
				// A partly written file is deleted so no incomplete zip stays in the templates
				// dir.
				File file = new File(dir, fileName);
				try {
					if (file.exists()) {
						file.delete();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				item.needsDownload = true;
				item.progress = -1;
				if (MaterialDownloader.this.listener != null) {
					MaterialDownloader.this.listener.onError(position);
				}
			}

			@Override
			public File parseNetworkResponse(Response response, int id) throws IOException {
				File file = super.parseNetworkResponse(response, id);
				// The base class has written the whole body by now; if cancel() ran meanwhile the
				// file is deleted and null goes on, which onFileReady treats as a failure.
				if (cancelled) {
					try {
						if (file.exists()) {
							file.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					file = null;
				} else {
					// Otherwise the file goes through installDownloaded with the url and md5, and
					// its return value, possibly null, is what onResponse receives.
					file = TemplateCache.installDownloaded(context, file, url, md5);
				}
				return file;
			}

			public void onFileReady(File file, int id) {
				if (file != null) {
					item.needsDownload = false;
					long tempId = item.template.getId();
					Analytics.trackTempDownload(context, tempId);
					switch (mode) {
						case 1:
							Analytics.trackStarTemplateDownload(context, tempId);
							break;
						case 3:
							Analytics.trackHairTemplateDownload(context, tempId);
							break;
						case 4:
							Analytics.trackStyleTemplateDownload(context, tempId);
							break;
					}
					if (MaterialDownloader.this.listener != null) {
						// onProgress is also sent on completion so the row can redraw with its
						// final state before onComplete.
						MaterialDownloader.this.listener.onProgress(position);
						MaterialDownloader.this.listener.onComplete();
					}
				} else {
					item.needsDownload = true;
					item.progress = -1;
					if (MaterialDownloader.this.listener != null) {
						MaterialDownloader.this.listener.onError(position);
					}
				}
			}

			@Override
			public void inProgress(float progress, long total, int id) {
				super.inProgress(progress, total, id);
				// progress arrives as a fraction from 0 to 1 and the cast truncates, so 0.456 is
				// stored as 45.
				item.progress = (int) (progress * 100.0f);
				if (MaterialDownloader.this.listener != null) {
					MaterialDownloader.this.listener.onProgress(position);
				}
			}
		});
	}

	public void cancel() {
		// Setting cancelled first lets parseNetworkResponse discard a file that is being written;
		// clearing the listener keeps later callbacks from reaching the caller.
		cancelled = true;
		listener = null;
		this.call.cancel();
	}

	public interface MaterialDownloadListener {
		void onComplete();

		void onProgress(int pos);

		void onError(int pos);
	}
}
