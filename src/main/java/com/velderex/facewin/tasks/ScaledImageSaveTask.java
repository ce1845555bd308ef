/*
 * Decodes the image at path on a worker thread, sampled against twice the size given to setSize.
 * It then adds a watermark, saves the result as Img_<millis>.jpg in the pictures directory and
 * asks the media scanner to index it. size must be set before the thread starts. The listener
 * receives false with a null path when the input is missing, decoding runs out of memory, or the
 * watermark step returns null. Otherwise it receives the save outcome and the file path.
 */
package com.velderex.facewin.tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;

import com.velderex.facewin.repository.TemplateCache;
import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.util.ImageUtils;

import java.io.File;

public class ScaledImageSaveTask extends Thread {

    Context context;
    String path;

    ResultCallback listener;

    public ScaledImageSaveTask(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    Point size;

    public void setSize(Point size) {
        this.size = size;
    }

    @Override
    public void run() {
        super.run();

        File dir = FileUtils.getPicturesDir();
        File filename = new File(dir, "Img_" + System.currentTimeMillis() + ".jpg");
        File input = new File(path);
        if (!input.exists()) {
            if (listener != null) {
                listener.onResult(false, null);
            }
            return;
        }

        Bitmap result;
        try {
            // The requested bounds are double the target; for example, a size of 540x960 asks for
            // 1080x1920.
            Bitmap data = ImageUtils.decodeSampled(path, size.x * 2, size.y * 2, true);
            result = TemplateCache.addWatermark(context, data);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            if (listener != null) {
                listener.onResult(false, null);
            }
            return;
        }
        if (result == null) {
            if (listener != null) {
                listener.onResult(false, null);
            }
        } else {
            // A non-null return from saveBitmap counts as success. On failure the path is still
            // reported.
            boolean success = ImageUtils.saveBitmap(result, filename, true) != null;
            if (success) {
                try {
                    // The scan broadcast makes the file visible to gallery apps. A failure here is
                    // only logged and leaves success unchanged.
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(filename);
                    scanIntent.setData(uri);
                    context.sendBroadcast(scanIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (listener != null) {
                listener.onResult(success, filename.getAbsolutePath());
            }
        }

    }


}
