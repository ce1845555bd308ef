/*
 * Turns a captured photo into a beautified square face image on a background thread. It reads the
 * EXIF rotation, crops a square using that rotation, the flip flag and the crop point, and then
 * deletes the capture file. It initializes the face engine if needed, checks for a face,
 * beautifies, and saves both the beautified and the cropped original images into the temp folder.
 * Negative codes go to onProgress: -1 means no face, -2 out of memory, -3 the beautified image was
 * not saved, and -4 beautify returned null.
 */
package com.velderex.facewin.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.datas.LabeledImage;
import com.velderex.facewin.facebeauty.Beauty;
import com.velderex.facewin.repository.TemplateCache;
import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.util.ImageUtils;

import java.io.File;

public class FaceDetectTask
        extends AsyncTask<String, Integer, LabeledImage> {

    Context appContext;
    SimpleCallback<LabeledImage> listener;
    boolean flipped = false;
    boolean active = true;
    /**
     * Must be set through setCropPoint before execute, since doInBackground reads its coordinates
     * without a null check.
     */
    Point cropPoint;

    public FaceDetectTask(Context context) {
        appContext = context.getApplicationContext();
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    public void setListener(SimpleCallback<LabeledImage> l) {
        listener = l;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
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
        if (args.length > 0&& args[0] < 0) {
            if (listener != null) {
                listener.onProgress(args[0]);
            }
        }
    }


    public void setCropPoint(Point p) {
        cropPoint = p;
    }

    @Override
    protected LabeledImage doInBackground(String... args) {
        LabeledImage bean = null;
        String capturePath = args[0];
        int degree = ImageUtils.getExifRotation(capturePath);
        try {
            // Crop the input image to a square image
            Bitmap inputBitmap = ImageUtils.cropCenterSquare(capturePath, degree, flipped, cropPoint.x, cropPoint.y);
            // The capture file is gone after this line, so a retry needs a new capture path.
            FileUtils.deleteFile(capturePath);

            // make sure the face engine is initialized
            if (!FaceChangeInterface.IsInited()) {
                TemplateCache.initFaceEngine(appContext);
            }

            // check if it has face
            boolean hasFace = FaceChangeInterface.Check(inputBitmap);
            if (!hasFace) {
                publishProgress(-1);
                return null;
            }

            // beautify the image
            float start = ((float)SystemClock.elapsedRealtime()) / 1000.0f;
            Bitmap bitmap = Beauty.beautify(inputBitmap);
            if (hasFace && bitmap != null) {
                float delta = ((float)SystemClock.elapsedRealtime()) / 1000.0f - start;

                // save image files
                File saveDir = FileUtils.getTempDir(appContext);
                // Fixed file names: each run overwrites the previous pair in the temp folder.
                File originFile = new File(saveDir, "origin_capture_img.jpg");
                String capture = ImageUtils.saveBitmap(bitmap, new File(saveDir, "beauty_capture_img.jpg"), false);
                String origin = ImageUtils.saveBitmap(inputBitmap, originFile, true);
                if (capture == null) {
                    publishProgress(-3);
                } else {
                    bean = new LabeledImage(capture, bitmap, origin);
                }
            } else {
                publishProgress(-4);
            }
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
            // Only OutOfMemoryError is caught here; the bean stays null and -2 is reported.
            publishProgress(-2);
        }
        return bean;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (listener != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the listener
            // receives either onCancel or onSuccess.
            listener.onCancel();
        }

        active = false;
    }

    @Override
    protected void onPostExecute(LabeledImage bean) {
        super.onPostExecute(bean);

        // onSuccess is called even with a null result, after the failure code was already sent, so
        // listeners must handle null.
        if (listener != null) {
            listener.onSuccess(bean);
        }

        active = false;
    }

}
