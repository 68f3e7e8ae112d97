package com.selnomex.jdb.user.helper;

import com.selnomex.jdb.user.util.FileUtil;
import com.selnomex.jdb.user.util.StringUtil;

import java.io.File;

/**
 * 视频助手
 */
public class VideoHelper {

    /**
     * Resolved once, when the class loads.
     */
    private static final String Video_Cache_Path = FileUtil.getSaveDir("video");

    public static void play(String videoUrl, Callback callback) {

    }

    public interface Callback {
        void onDownloaded();

        void onProgress(int progress);
    }

    public static void showCover(String url, Callback callback) {


    }

    private void saveVideoFromNetwork(String videoUrl, Callback callback) {

    }

    /**
     * 判断缓存文件是否存在
     */
    private static boolean exists(String path) {
        if (StringUtil.isNullOrEmpty(path)) {
            return false;
        }
        // The cache name comes from FileUtil.modifiedFileName, and getVideoFile uses the same
        // mapping.
        String absPath = Video_Cache_Path + FileUtil.modifiedFileName(path);
        File temp = new File(absPath);
        return temp.exists();
    }

    /**
     * Returns null for an empty path or when no cached file exists.
     */
    private static File getVideoFile(String path) {
        if (StringUtil.isNullOrEmpty(path)) {
            return null;
        }
        String absPath = Video_Cache_Path + FileUtil.modifiedFileName(path);
        File temp = new File(absPath);
        return temp.exists() ? temp : null;
    }
}
