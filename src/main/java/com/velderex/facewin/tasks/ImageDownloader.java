/*
 * Downloads one image URL on its own thread into the public pictures directory, names the file by
 * time and content type, asks the media scanner to index it, and then posts true or false to the
 * callback. The result is posted through a Handler on the main looper, so onSuccess always runs on
 * the main thread.
 */
package com.velderex.facewin.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.velderex.facewin.util.FileUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class ImageDownloader extends Thread {
	protected Handler mainHandler = new Handler(Looper.getMainLooper());
	protected Context context;
	protected String url;

	SimpleCallback<Boolean> callback;

	public ImageDownloader(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public void setCallback(SimpleCallback<Boolean> callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		// Every outcome, including exceptions inside downloadImage, reaches the callback as a
		// Boolean through onSuccess.
		boolean ret = downloadImage(this.url);
		if (ret) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onSuccess(Boolean.valueOf(true));
					}
				}
			});
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onSuccess(Boolean.valueOf(false));
					}
				}
			});
		}
	}

	protected boolean downloadImage(String url) {
		try {
			// execute() runs the request synchronously, so downloadImage must stay off the main
			// thread.
			Response response = OkHttpUtils.get().url(url).build().execute();
			if (!response.isSuccessful()) {
				return false;
			}
			String contentType = response.headers().get("content-type");
			File picturesDir = FileUtils.getPicturesDir();
			// The name defaults to .jpg and changes when the content type mentions png or webp;
			// for example image/webp gives Img_<millis>.webp, while image/gif keeps .jpg.
			File saveFile = new File(picturesDir, "Img_" + System.currentTimeMillis() + ".jpg");
			// Without a content type the image keeps the .jpg name
			if (contentType != null && contentType.contains("png")) {
				saveFile = new File(picturesDir, "Img_" + System.currentTimeMillis() + ".png");
			} else if (contentType != null && contentType.contains("webp")) {
				saveFile = new File(picturesDir, "Img_" + System.currentTimeMillis() + ".webp");
			}
			InputStream inputStream = null;
			// Copies the body in 2048-byte chunks until read returns -1.
			byte[] buffer = new byte[2048];
			FileOutputStream outputStream = null;
			try {
				inputStream = response.body().byteStream();
				outputStream = new FileOutputStream(saveFile);
				while (true) {
					int length = inputStream.read(buffer);
					if (length == -1) {
						break;
					}
					outputStream.write(buffer, 0, length);
				}
				outputStream.flush();
			} finally {
				// Both streams are closed even when copying fails; an error while closing is only
				// logged.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ioexception) {
						ioexception.printStackTrace();
					}
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException ioexception) {
						ioexception.printStackTrace();
					}
				}
			}
			try {
				// Broadcasting the file URI asks the media scanner to index the new file; a
				// failure here still leaves the result true.
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveFile)));
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return true;
		} catch (Exception exception) {
			// Any network or file exception turns into false.
			exception.printStackTrace();
			return false;
		}
	}
}
