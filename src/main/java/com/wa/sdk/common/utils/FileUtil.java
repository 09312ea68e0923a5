/*
 * Locates a cache directory and deletes files recursively, with clearDir and deleteFile calling
 * each other depth-first.
 */
package com.wa.sdk.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * File helpers for the SDK's caches (crash logs, queued events).
 */
public final class FileUtil {

    private FileUtil() {
    }

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's external cache dir, or its internal cache dir when there is no external storage.
     */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, hence the internal
        // fallback.
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // A directory can be deleted only when empty, so its contents go first; if any child
            // survives, the final delete returns false.
            clearDir(file);
        }
        return file.delete();
    }

    /**
     * Deletes everything inside a directory and keeps the directory.
     */
    public static void clearDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        // listFiles returns null on an I/O error, leaving the directory as it is.
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteFile(child);
        }
    }
}
