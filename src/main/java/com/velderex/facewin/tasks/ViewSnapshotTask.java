/*
 * Renders a view into an ARGB_8888 bitmap of its current size on a worker thread, saves it as
 * Img_<millis>.jpg in the pictures directory and asks the media scanner to index it. The listener
 * receives the outcome and the saved path. The path is null when saving fails, memory runs out or
 * any exception is thrown.
 */
package com.velderex.facewin.tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.util.ImageUtils;

import java.io.File;

public class ViewSnapshotTask extends Thread {

    Context context;
    View view;

    ResultCallback listener;

    public ViewSnapshotTask(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();

        boolean success = true;
        String path = null;

        try {
            // A view that has not been laid out has a width or height of 0, which makes
            // createBitmap throw; the catch below reports that as a failure.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            File dir = FileUtils.getPicturesDir();
            File filename = new File(dir, "Img_" + System.currentTimeMillis() + ".jpg");

            success = ImageUtils.saveBitmap(bitmap, filename, true) != null;

            if (success) {
                // path stays null unless saveBitmap returned non-null.
                path = filename.getAbsolutePath();
                try {
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(filename);
                    scanIntent.setData(uri);
                    context.sendBroadcast(scanIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Recycled once written, because only the file path is handed back.
            if (!bitmap.isRecycled()) {
                try {
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (OutOfMemoryError ex) {
            success = false;
            ex.printStackTrace();
        } catch (Exception ex) {
            success = false;
            ex.printStackTrace();
        }

        if (listener != null) {
            listener.onResult(success, path);
        }

    }
}
