/*
 * Clears the image loader cache and deletes cached files on a worker thread, then tells a listener
 * whether the file cleanup went through. The steps run in a fixed order: the temp folders, the zip
 * files at the top of the templates folder, then the template files the cache reports as unused.
 */
package com.velderex.facewin.tasks;

import android.content.Context;

import com.velderex.facewin.repository.TemplateCache;
import com.velderex.facewin.util.FileUtils;
import com.velderex.mdlfresco.FrescoLoader;

import java.io.File;
import java.util.List;

public class CleanupThread extends Thread {
    Context appContext;
    CleanupListener listener;

    public interface CleanupListener {
        void onFinished(boolean success);
    }

    public CleanupThread(Context context) {
        super();

        appContext = context.getApplicationContext();
    }

    public void setListener(CleanupListener l) {
        listener = l;
    }

    @Override
    public void run() {
        super.run();

        // clearing image cache
        try {
            // A failure here is only logged and does not change the success flag reported later.
            FrescoLoader.clearCache();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // clearing cached files
        boolean success = true;
        try {
            // delete all files in the temp folders
            FileUtils.deleteDirectory(FileUtils.getTempDir(appContext).getAbsolutePath(), false);
            FileUtils.deleteDirectory(FileUtils.getDocumentsTempDir().getAbsolutePath(), false);

            // delete all zip files in templates folder
            File templates = FileUtils.getTemplatesDir(appContext);
            // listFiles returns null when the folder is missing or unreadable, so that case just
            // skips the zip pass.
            File[] files = templates.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!f.isDirectory() && f.getName().endsWith(".zip")) {
                        f.delete();
                    }
                }
            }

            // delete unused template files
            List<File> unused = TemplateCache.listUnusedFiles(appContext);
            for (File f : unused) {
                FileUtils.deleteDirectory(f.getAbsolutePath(), true);
            }
        } catch (Exception e) {
            // Any exception stops the remaining deletions, so later steps are skipped and false is
            // reported.
            success = false;
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onFinished(success);
        }
    }
}
