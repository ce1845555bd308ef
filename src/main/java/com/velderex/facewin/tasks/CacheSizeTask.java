/*
 * Walks the cache locations on a background thread, adds their byte sizes into one long, and
 * passes the text from formatSize to the callback. The callback must be set before start in order
 * to receive the result.
 */
package com.velderex.facewin.tasks;

import android.content.Context;

import com.velderex.facewin.repository.TemplateCache;
import com.velderex.facewin.util.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * Adds up the size of what CleanupThread clears (image cache, temp folders, template zips and
 * unused templates) and reports it as text such as "0B" or "12.5MB". The callback runs on this
 * background thread.
 */
public class CacheSizeTask extends Thread {
    Context appContext;
    CacheSizeCallback callback;

    public interface CacheSizeCallback {
        void onSizeComputed(String size);
    }

    public CacheSizeTask(Context context) {
        super();

        appContext = context.getApplicationContext();
    }

    public void setCallback(CacheSizeCallback c) {
        callback = c;
    }

    @Override
    public void run() {
        super.run();

        long size = 0;
        try {
            size += FileUtils.getSize(FileUtils.getImageCacheDir(appContext));
            size += FileUtils.getSize(FileUtils.getTempDir(appContext));
            size += FileUtils.getSize(FileUtils.getDocumentsTempDir());
            // listFiles returns null when the directory is missing or cannot be read, and then no
            // zip sizes are added. Only top-level .zip files count here.
            File[] files = FileUtils.getTemplatesDir(appContext).listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!f.isDirectory() && f.getName().endsWith(".zip")) {
                        size += f.length();
                    }
                }
            }
            for (File f : TemplateCache.listUnusedFiles(appContext)) {
                size += FileUtils.getSize(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback is read once into a local so that the null check and the call see the same
        // value.
        CacheSizeCallback c = callback;
        if (c != null) {
            c.onSizeComputed(formatSize(size));
        }
    }

    static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // For example, 1536 divides once to 1.5 and prints as 1.5KB. The unit cap stops at GB, so
        // 2048 GB prints as 2048.0GB rather than moving to a larger unit.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
