/*
 * Runs on its own thread. run checks the bitmap, asks TemplateCache for a watermarked copy, and
 * hands that copy to saveBitmap, which writes it to a time-stamped JPEG and triggers a media scan.
 * The listener is called on this background thread. setListener must be called before start,
 * because run reads the field only when it reports.
 */
package com.velderex.facewin.tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.velderex.facewin.repository.TemplateCache;
import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.util.ImageUtils;

import java.io.File;

/**
 * Background job that watermarks a bitmap and saves it as a JPEG in the pictures directory. It
 * reports once to the listener: the absolute path on success, or false and null.
 */
public class BitmapSaveTask extends Thread {

    Context context;
    Bitmap bitmap;

    /**
     * May be null. Every report checks it first, so a task without a listener still saves the
     * file.
     */
    ResultCallback listener;

    public BitmapSaveTask(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }


    @Override
    public void run() {
        super.run();

        // A recycled bitmap can't be read, so it fails straight away, like a null one.
        if (bitmap == null || bitmap.isRecycled()) {
            if (listener != null) {
                listener.onResult(false, null);
            }
            return;
        }

        Bitmap result;
        // Making a watermarked copy of a large bitmap can exhaust memory. The error is caught so
        // that the thread reports failure instead of dying.
        try {
            result = TemplateCache.addWatermarkCopy(context, bitmap);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            if (listener != null) {
                listener.onResult(false, null);
            }
            return;
        }
        // A null copy is treated like any other failure.
        if (result == null) {
            if (listener != null) {
                listener.onResult(false, null);
            }
        } else {
            saveBitmap(bitmap, result);
        }
    }

    /**
     * The file name comes from the current time in milliseconds. Two saves in the same millisecond
     * would get the same file.
     */
    protected void saveBitmap(Bitmap input, Bitmap result) {
        File dir = FileUtils.getPicturesDir();
        File filename = new File(dir, "Img_" + System.currentTimeMillis() + ".jpg");

        // ImageUtils.saveBitmap signals success by returning a non-null value.
        boolean success = ImageUtils.saveBitmap(result, filename, true) != null;

        if (success) {
            try {
                // Asks the media scanner to index the new file so it appears in gallery apps. A
                // failed broadcast is logged and does not change the success result.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(filename);
                scanIntent.setData(uri);
                context.sendBroadcast(scanIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (listener != null) {
                // Only this branch passes a path; every other report passes null.
                listener.onResult(true, filename.getAbsolutePath());
            }
        } else {
            if (listener != null) {
                listener.onResult(false, null);
            }
        }
    }

}
