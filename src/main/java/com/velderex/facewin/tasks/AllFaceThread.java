/*
 * Runs a whole-image face change for one template on a worker thread and reports the result path
 * to a listener. It first looks for a cached result named by hashing the cache prefix with the
 * template's material URL, and a hit is returned at once. On a miss it finds the template
 * material, lets the face engine write into the documents temp folder, then copies that file into
 * the app temp folder under the cache name. Every failure, including missing material or an engine
 * exception, is reported as onResult(null, null).
 */
package com.velderex.facewin.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.datas.models.TemplateObject;
import com.velderex.facewin.repository.Analytics;
import com.velderex.facewin.repository.TemplateCache;
import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.util.Md5Utils;

import java.io.File;

public class AllFaceThread extends Thread {
    Context appContext;
    AllFaceListener listener;
    Bitmap sourceBitmap;
    TemplateObject template;
    /**
     * cachePrefix is used only as the leading part of the hashed cache key.
     */
    String category, cachePrefix;

    public AllFaceThread(Context c, Bitmap b, String iPath, TemplateObject t, String cat) {
        super();

        appContext = c;
        sourceBitmap = b;
        cachePrefix = iPath;
        template = t;
        category = cat;
    }

    public void setListener(AllFaceListener l) {
        listener = l;
    }

    @Override
    public void run() {
        super.run();

        // first check local cache
        long templateId = template.getId();
        String file = template.getMaterial().getUrl();

        Analytics.trackTempUse(appContext, templateId);
        // Cache key example: prefix "p1" with URL "t.zip" names the file md5("p1t.zip") + ".jpg",
        // so repeating the same image and template reuses the earlier output.
        File out = new File(FileUtils.getTempDir(appContext), Md5Utils.md5String(cachePrefix + file) + ".jpg");
        if (out.exists()) {
            if (listener != null) {
                listener.onResult(out.getAbsolutePath(), template.getExpand());
            }

            Analytics.trackStarTemplateUse(appContext, templateId);
        } else {
            String templatePath = TemplateCache.findImagePath(appContext, file);
            if (templatePath == null) {
                // template material is not available
                if (listener != null) {
                    listener.onResult(null, null);
                }
            } else {
                // save outputs in temp folder first
                File outDir = FileUtils.getDocumentsTempDir();
                File tempFile = new File(outDir, out.getName());

                // Seconds as a float: elapsedRealtime of 12500 ms gives 12.5, and the difference
                // taken below is the engine run time in seconds.
                float start = ((float)SystemClock.elapsedRealtime()) / 1000.0f;

                boolean result = false;
                try {
                    result = FaceChangeInterface.ChangeAllFace(templatePath, tempFile.getAbsolutePath(), sourceBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onResult(null, null);
                    }
                    return;
                }

                if (result) {
                    float duration = ((float) SystemClock.elapsedRealtime()) / 1000f - start;

                    Analytics.trackLegacyEvent(appContext, category + " - " + template.getTitle(), templateId, duration);
                    Analytics.trackStarTemplateUse(appContext, templateId);

                    // if success, copy file from documents temp to cache
                    FileUtils.copyFile(tempFile, out);
                    // Nothing is copied when the engine fails, so a later run retries instead of
                    // finding a cached file.
                    tempFile.delete();
                }

                if (listener != null) {
                    if (result) {
                        listener.onResult(out.getAbsolutePath(), template.getExpand());
                    } else {
                        listener.onResult(null, null);
                    }
                }
            }
        }
    }

    /**
     * Calls arrive on this worker thread; a null path means failure, otherwise path is the cached
     * image and href is the template's expand value.
     */
    public interface AllFaceListener {
        void onResult(String path, String href);
    }
}
