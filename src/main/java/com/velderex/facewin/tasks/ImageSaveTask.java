/*
 * Saves what the image view currently shows into the public pictures folder on a background
 * thread. An unchanged image is copied from imagePath. A changed one must contain a face and is
 * first saved to the local cache, then copied. Each gallery save may also copy the original file
 * alongside it, and it asks the media scanner to index the new files. Every failure publishes -1,
 * and onSuccess is called with the saved entry or with null.
 */
package com.velderex.facewin.tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.datas.ImageEntry;
import com.velderex.facewin.repository.TemplateCache;
import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.views.FacewinTouchImageView;

import java.io.File;

public class ImageSaveTask
        extends AsyncTask<Void, Integer, ImageEntry> {

    Context appContext;
    SimpleCallback<ImageEntry> listener;
    String originPath, imagePath;
    FacewinTouchImageView imageView;

    boolean ready;

    public ImageSaveTask(Context context, String imagePath, String originPath, FacewinTouchImageView imageView) {
        appContext = context;
        this.originPath = originPath;
        ready = true;
        this.imagePath = imagePath;
        this.imageView = imageView;
    }

    public void setListener(SimpleCallback<ImageEntry> l) {
        listener = l;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... args) {
        super.onProgressUpdate(args);

        // status report
        if (args.length > 0&& args[0] == -1) {
            if (listener != null) {
                listener.onProgress(args[0]);
            }
        }
    }

    @Override
    protected ImageEntry doInBackground(Void... args) {
        ImageEntry bean = null;

        // get visible bitmap
        Bitmap visibleBitmap = imageView.getVisibleBitmap();
        boolean isOriginal = imageView.isCurrentBitmap(visibleBitmap);
        if (visibleBitmap == null) {
            publishProgress(-1);
            return bean;
        }

        // if it's still original image, save directly
        if (isOriginal) {
            // save to external album
            String save = saveToGallery(imagePath);
            if (save == null) {
                publishProgress(-1);
            } else {
                // The gallery path, not imagePath, goes into the entry.
                bean = new ImageEntry(save, visibleBitmap);
            }
            return bean;
        } else {
            // make sure the face engine is initialized
            if (!FaceChangeInterface.IsInited()) {
                // The engine is initialized here because the face check below needs it.
                TemplateCache.initFaceEngine(appContext);
            }

            // check if it has face
            boolean hasFace = FaceChangeInterface.Check(visibleBitmap);
            if (hasFace) {
                // save in local cache
                String capture = ImageUtils.saveBitmapToCache(appContext, visibleBitmap, false);
                // save to external album
                String save = capture == null ? null : saveToGallery(capture);
                // return the result
                if (save == null) {
                    // Either copy failed: the cache save or the gallery copy.
                    publishProgress(-1);
                } else {
                    bean = new ImageEntry(save, visibleBitmap);
                }
            } else {
                publishProgress(-1);
            }
            return bean;
        }
    }

    /**
     * Returns the gallery path of the copied source, or null when that copy fails. The original is
     * copied whenever originPath is non-empty, even if the main copy then fails, but it is scanned
     * only when the main copy succeeds.
     */
    protected String saveToGallery(String source) {
        String save = null;
        File publicDir = FileUtils.getPicturesDir();
        File origin = null;
        if (!TextUtils.isEmpty(originPath)) {
            // Its own name, as the copy below may be made in the same millisecond.
            origin = new File(publicDir, "Img_" + System.currentTimeMillis() + "_origin.jpg");
            FileUtils.copyFile(new File(originPath), origin);
        }

        // copy file
        File dst = new File(publicDir, "Img_" + System.currentTimeMillis() + ".jpg");
        boolean copied = FileUtils.copyFile(new File(source), dst);
        if (copied) {
            // scan newly saved image
            try {
                // Scan broadcast failures are only logged, and the copy still counts as saved.
                appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
                if (origin != null) {
                    appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(origin)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            save = dst.getAbsolutePath();
        }
        return save;
    }

    @Override
    protected void onPostExecute(ImageEntry bean) {
        super.onPostExecute(bean);

        // onSuccess also gets a null entry when saving failed, after -1 went to onProgress.
        if (listener != null) {
            listener.onSuccess(bean);
        }
    }
}
