/*
 * Checks on a background thread that the image view's visible bitmap contains a face and hands
 * back an image entry for it. An unchanged bitmap is returned as a mutable copy paired with the
 * original path. A changed one is first saved to the local cache and paired with that saved path.
 * Failures are reported as -1 through onError, and onSuccess is called only with a non-null entry.
 */
package com.velderex.facewin.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.datas.ImageEntry;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.views.FacewinTouchImageView;

public class FaceCheckTask
        extends AsyncTask<Void, Integer, ImageEntry> {

    Context appContext;
    SimpleCallback<ImageEntry> listener;
    String imagePath;
    FacewinTouchImageView imageView;

    /**
     * True from construction until onPostExecute or onCancelled runs.
     */
    boolean active;

    public FaceCheckTask(Context context, FacewinTouchImageView t, String path) {
        appContext = context;
        active = true;
        imagePath = path;
        imageView = t;
    }

    public void setListener(SimpleCallback<ImageEntry> l) {
        listener = l;
    }

    public boolean isActive() {
        return active;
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
                listener.onError(args[0]);
            }
        }
    }

    @Override
    protected ImageEntry doInBackground(Void... args) {
        ImageEntry bean = null;
        // get visible bitmap
        Bitmap visibleBitmap = imageView.getVisibleBitmap();
        if (visibleBitmap == null) {
            publishProgress(-1);
            return bean;
        }

        boolean hasFace = FaceChangeInterface.Check(visibleBitmap);
        if (hasFace) {
            if (imageView.isCurrentBitmap(visibleBitmap)) {
                // Unchanged image: the entry keeps imagePath and gets a mutable copy rather than
                // the view's own bitmap.
                bean = new ImageEntry(imagePath, visibleBitmap.copy(visibleBitmap.getConfig(), true));
            } else {
                // save in local cache
                String capture = ImageUtils.saveBitmapToCache(appContext, visibleBitmap, false);
                // return the result
                if (capture == null) {
                    publishProgress(-1);
                } else {
                    bean = new ImageEntry(capture, visibleBitmap);
                }
            }
        } else {
            publishProgress(-1);
        }

        return bean;
    }


    @Override
    protected void onPostExecute(ImageEntry bean) {
        super.onPostExecute(bean);

        // A null entry, already reported as -1, gets no success call.
        if (listener != null && bean != null) {
            listener.onSuccess(bean);
        }

        active = false;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        active = false;
    }

}
