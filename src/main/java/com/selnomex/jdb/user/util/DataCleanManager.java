/*
 * Measures and empties the app's internal and external cache directories, summing file sizes
 * recursively and printing the total with one decimal.
 */
package com.selnomex.jdb.user.util;

import com.selnomex.jdb.user.App;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存（内部与外部缓存目录）的统计与清理
 */
public class DataCleanManager {

    private static File[] getCacheDirs() {
        App app = App.getInstance();
        // getExternalCacheDir returns null when shared storage is unavailable; both callers skip a
        // null entry.
        return new File[]{app.getCacheDir(), app.getExternalCacheDir()};
    }

    /**
     * 缓存大小的文字，如"0KB"、"12.3KB"、"1.2MB"
     */
    public static String getCacheSizeStr() {
        long size = 0;
        for (File dir : getCacheDirs()) {
            size += getSize(dir);
        }
        if (size == 0) return "0KB";
        double kb = size / 1024.0;
        // Example: 1,572,864 bytes is 1536.0 KB, which is not under 1024, so it becomes 1.5 MB and
        // prints "1.5MB".
        if (kb < 1024) return String.format(Locale.US, "%.1fKB", kb);
        double mb = kb / 1024;
        if (mb < 1024) return String.format(Locale.US, "%.1fMB", mb);
        return String.format(Locale.US, "%.1fGB", mb / 1024);
    }

    /**
     * 删除缓存目录下的所有内容，目录本身保留
     */
    public static void cleanCache() {
        for (File dir : getCacheDirs()) {
            File[] children = dir == null ? null : dir.listFiles();
            if (children == null) continue;
            for (File child : children) {
                FileUtil.deleteFile(child);
            }
        }
    }

    private static long getSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        // listFiles returns null for a directory it cannot read, which then counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}
