/*
 * Applies a hair or style template to a source bitmap on a worker thread and reports a result file
 * and decoded bitmap to a listener. Results are cached in the app temp folder under an MD5 of the
 * cache prefix plus the material URL. A cache hit is decoded and returned without running the
 * engine. On a miss the engine writes into the documents temp folder, and the file is then copied
 * to the cache location and decoded at the requested size. Mode 3 selects the hair call, and any
 * other mode selects the style call.
 */
package com.velderex.facewin.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.datas.models.TemplateObject;
import com.velderex.facewin.repository.Analytics;
import com.velderex.facewin.repository.TemplateCache;
import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.util.Md5Utils;

import java.io.File;

public class HairStyleThread extends Thread {

    Context appContext;
    HairStyleListener listener;
    Bitmap sourceBitmap;
    TemplateObject template;
    /**
     * Target decode size; setSize must be called before start, since both decode paths read size.x
     * and size.y.
     */
    Point size;
    String cachePrefix;
    /**
     * Used only by the style call, not by the hair call.
     */
    boolean keepOriginal = false;
    /**
     * 3 runs the hair change and any other value runs the style change; analytics timing is sent
     * only for 3 and 4.
     */
    int mode;

    public HairStyleThread(Context context, int m, String prefix, Bitmap b, TemplateObject t) {
        super();

        appContext = context.getApplicationContext();
        sourceBitmap = b;
        template = t;
        cachePrefix = prefix;
        mode = m;
    }

    public void setKeepOriginal(boolean keep) {
        keepOriginal = keep;
    }

    public void setSize(Point p) {
        size = p;
    }

    public void setListener(HairStyleListener l) {
        listener = l;
    }

    @Override
    public void run() {
        super.run();

        long templateId = template.getId();
        String file = template.getMaterial().getUrl();

        // first track the use of template
        Analytics.trackTempUse(appContext, templateId);

        try {
            // check local cache first
            File outDir;
            File out = new File(FileUtils.getTempDir(appContext), Md5Utils.md5String(cachePrefix + file) + ".jpg");
            // A cache hit skips the engine and timing analytics. If decoding fails here, the
            // failure goes to onFailure like the others.
            if (out.exists()) {
                // if exist, deliver the cached result
                Bitmap bitmap = ImageUtils.decodeSampled(out.getAbsolutePath(), size.x, size.y);
                if (bitmap != null) {
                    if (listener != null) {
                        listener.onResult(out.getAbsolutePath(), bitmap, template.getExpand());
                    }
                } else if (listener != null) {
                    listener.onFailure();
                }
            } else {
                String templatePath = TemplateCache.findImagePath(appContext, file);
                if (templatePath == null) {
                    // template material is not available
                    if (listener != null) {
                        listener.onFailure();
                    }
                } else {
                    // save outputs in temp folder first
                    outDir = FileUtils.getDocumentsTempDir();
                    File tempFile = new File(outDir, out.getName());

                    float start = ((float)SystemClock.elapsedRealtime()) / 1000.0f;

                    // process image
                    boolean result = false;
                    try {
                        if (mode == 3) {
                            result = FaceChangeInterface.ChangeHair(templatePath, tempFile.getAbsolutePath(), sourceBitmap);
                        } else {
                            result = FaceChangeInterface.ChangeStyle(templatePath, tempFile.getAbsolutePath(), sourceBitmap, keepOriginal);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (listener != null) {
                            listener.onFailure();
                        }

                        return;
                    }

                    // Duration is measured and, for modes 3 and 4, logged even when the engine
                    // returned false.
                    float duration = ((float) SystemClock.elapsedRealtime()) / 1000f - start;

                    if (mode == 3) {
                        Analytics.trackLegacyShare(appContext, template.getTitle(), templateId, duration);
                        Analytics.trackHairTemplateUse(appContext, templateId);
                    } else if (mode == 4) {
                        Analytics.trackLegacySave(appContext, template.getTitle(), templateId, duration);
                        Analytics.trackStyleTemplateUse(appContext, templateId);
                    }

                    // if success, copy file from documents temp to cache
                    if (result) {
                        // The file is copied to the cache name first, so the next run with the
                        // same prefix and template is a cache hit.
                        FileUtils.copyFile(tempFile, out);
                        tempFile.delete();
                        // Unlike the cache-hit branch, a null decode here still goes to onResult,
                        // so listeners must accept a null bitmap.
                        Bitmap bitmap = ImageUtils.decodeSampled(out.getAbsolutePath(), size.x, size.y);
                        if (listener != null) {
                            listener.onResult(out.getAbsolutePath(), bitmap, template.getExpand());
                        }
                    } else if (listener != null) {
                        listener.onFailure();
                    }
                }
            }
        } catch (OutOfMemoryError oome) {
            // Out-of-memory from decoding or from the engine goes to onOutOfMemory rather than
            // onFailure.
            oome.printStackTrace();
            if (listener != null) {
                listener.onOutOfMemory();
            }
        }
    }

    public interface HairStyleListener {

        /**
         * Reports a failure: no template material, an engine failure or a cached result that does
         * not decode.
         */
        void onFailure();

        /**
         * path is the cache file, bitmap its sampled decode and action the template's expand
         * value; all callbacks run on this worker thread.
         */
        void onResult(String path, Bitmap bitmap, String action);

        void onOutOfMemory();
    }
}
