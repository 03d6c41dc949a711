/*
 * Builds and manages working directories on device storage. The cache and log directories sit
 * under sdkdemo on external storage when it is mounted, and otherwise under the app's internal
 * cache directory. Buffer files are created inside the cache directory, and clearing empties that
 * directory recursively.
 */
package com.welrinor.yixuebangbang.midatix.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {

    /** 日志保存路径 */
    public static final String ROOT_DIR = "sdkdemo";
    /**
     * The methods below write these names as literals, so editing the constants does not change
     * any path.
     */
    public static final String LOG_DIR = "sdklog";
    public static final String BUFFER_DIR = "cache";
    private static String TAG = "FileUtil";

    public FileUtil() {
    }

    /**
     * Returns the byte count reported by available() on a newly opened stream, or 0 when the file
     * is missing or opening it fails.
     */
    public static long getFileSize(File f) {
        long size = 0L;
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                size = (long)fis.available();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return size;
    }


    /**
     * With storage mounted the result is the external root plus sdkdemo/cache, otherwise the app
     * cache directory plus cache. The directory is created if absent and returned either way.
     */
    public static File createCacheDir(Context mContext) {
        StringBuilder sb = new StringBuilder();
        if (isSDCardAvailable()) {
            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append(File.separator);
            sb.append("sdkdemo");
            sb.append(File.separator);
            sb.append("cache");
        } else {
            sb.append(mContext.getCacheDir().getAbsolutePath());
            sb.append(File.separator);
            sb.append("cache");
        }

        File dir = new File(sb.toString());
        if (!dir.exists() && !dir.isDirectory()) {
            dir.mkdirs();
        }

        return dir;
    }


    /**
     * Same layout as createCacheDir, with sdklog in place of cache.
     */
    public static File logDir(Context mContext) {
        StringBuilder sb = new StringBuilder();
        if (isSDCardAvailable()) {
            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append(File.separator);
            sb.append("sdkdemo");
            sb.append(File.separator);
            sb.append("sdklog");
        } else {
            sb.append(mContext.getCacheDir().getAbsolutePath());
            sb.append(File.separator);
            sb.append("sdklog");
        }

        File dir = new File(sb.toString());
        if (!dir.exists() && !dir.isDirectory()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static final boolean isSDCardAvailable() {
        try {
            // "mounted" is the external storage state string for readable, writable media; any
            // other state, or an exception, yields false.
            return Environment.getExternalStorageState().equals("mounted");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns an existing file untouched, creates an empty one if it is absent, and returns null
     * only when creation throws.
     */
    public static File genBufferFile(Context context, String fname) {
        File cacheDir = createCacheDir(context);
        File bufferFile = new File(cacheDir, fname);
        if (!bufferFile.exists()) {
            try {
                bufferFile.createNewFile();
                return bufferFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        return bufferFile;
    }

    /**
     * 清除bled缓存目录
     *
     * @param context
     */
    public static void clearHubCache(Context context) {
        File cacheDir = createCacheDir(context);
        clearDir(cacheDir);
    }

    /**
     * Deletes everything beneath dir, depth first so each subdirectory is empty before its own
     * delete, but keeps dir itself. The result is true whatever the individual deletes return.
     */
    public static boolean clearDir(File dir) {
        if (!dir.exists()) {
            return true;
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                clearDir(file);
                file.delete();
            } else {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        return true;
    }

}
