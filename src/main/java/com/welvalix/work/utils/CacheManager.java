/*
 * Measures the internal and external cache dirs once, at construction, and stores the result in
 * cacheSize. clearAppCache deletes everything beneath both dirs but leaves the dirs themselves.
 * getInstance builds a fresh instance, so every call measures again.
 */
package com.welvalix.work.utils;

import android.content.Context;

import com.welvalix.work.BaseApplication;

import java.io.File;
import java.text.DecimalFormat;

/**
 * The app's cache dirs (internal and external): their size, and clearing them.
 */
public class CacheManager {

    /** The size when this instance was made, e.g. "0KB" or "1.25MB". */
    public String cacheSize;

    private final File[] dirs;

    private CacheManager() {
        Context context = BaseApplication.getBaseApplication();
        // getExternalCacheDir can be null when external storage is unavailable, and both size and
        // clearAppCache skip a null entry.
        dirs = new File[]{context.getCacheDir(), context.getExternalCacheDir()};
        long size = 0;
        for (File dir : dirs) {
            size += size(dir);
        }
        double kb = size / 1024.0;
        // Below 1024 KB the size is shown as KB with one decimal, otherwise as MB with two. For
        // example, 512 bytes gives "0.5KB", and 1,310,720 bytes is 1280 KB, giving "1.25MB".
        cacheSize = kb < 1024 ? new DecimalFormat("0.#").format(kb) + "KB" : new DecimalFormat("0.##").format(kb / 1024) + "MB";
    }

    public static CacheManager getInstance() {
        return new CacheManager();
    }

    public void clearAppCache() {
        for (File dir : dirs) {
            File[] files = dir == null ? null : dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    delete(f);
                }
            }
        }
    }

    private static long size(File f) {
        if (f == null)
            return 0;
        File[] files = f.listFiles();
        // listFiles returns null for a plain file, whose own length is then counted.
        if (files == null)
            return f.length();
        long size = 0;
        for (File child : files) {
            size += size(child);
        }
        return size;
    }

    private static void delete(File f) {
        // Children are deleted first because File.delete fails on a directory that is not empty.
        File[] files = f.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        f.delete();
    }
}
