/*
 * Keeps a per-URL cache of video files in a save directory and reports when a video is available
 * locally. play looks for the cache file named from the URL and, if it is present, calls
 * onDownloaded at once on the caller's thread. Otherwise it streams the download into that file,
 * posting onProgress percentages and then onDownloaded to the main thread. exists and getVideoFile
 * map a URL to the same cache path.
 */
package com.selnomex.jdb.user.helper;

import com.selnomex.jdb.user.net.NetUtil;
import com.selnomex.jdb.user.util.FileUtil;
import com.selnomex.jdb.user.util.Logger;
import com.selnomex.jdb.user.util.StringUtil;
import com.selnomex.jdb.user.util.multithread.ThreadScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 视频助手
 */
public class VideoHelper {

    /**
     * Each cache path is this directory plus FileUtil.modifiedFileName(url).
     */
    private static final String Video_Cache_Path = FileUtil.getSaveDir("video");

    public static void play(String videoUrl, Callback callback) {
        // A null or empty URL never counts as cached, so it takes the download branch.
        if (exists(videoUrl)) {
            callback.onDownloaded();
        } else {
            saveVideoFromNetwork(videoUrl, callback);
        }
    }

    public interface Callback {
        void onDownloaded();

        void onProgress(int progress);
    }

    /**
     * The cover is taken from the same cached video file.
     */
    public static void showCover(String url, Callback callback) {
        play(url, callback);
    }

    /**
     * Downloads into the cache file; progress and completion are reported on the main thread.
     */
    private static void saveVideoFromNetwork(String videoUrl, Callback callback) {
        NetUtil.downloadAsyn(videoUrl, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only logged; neither callback method is called.
                Logger.e("download video failed:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error status brings no video; its body is not cached.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                File file = new File(Video_Cache_Path + FileUtil.modifiedFileName(videoUrl));
                // contentLength is -1 when the length is unknown, and then no progress is
                // reported.
                long total = response.body().contentLength();
                long done = 0;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        if (total > 0) {
                            // Multiplying before dividing keeps the long arithmetic exact enough:
                            // 250 of 1000 bytes gives 25.
                            final int progress = (int) (done * 100 / total);
                            ThreadScheduler.runOnMainThreadAsync(() -> callback.onProgress(progress));
                        }
                    }
                } catch (IOException e) {
                    // The partial file is removed so exists will not report it as cached; the
                    // exception then propagates to okhttp and onDownloaded is not called.
                    file.delete();
                    throw e;
                }
                ThreadScheduler.runOnMainThreadAsync(callback::onDownloaded);
            }
        });
    }

    /**
     * 判断缓存文件是否存在
     */
    private static boolean exists(String path) {
        if (StringUtil.isNullOrEmpty(path)) {
            return false;
        }
        return new File(Video_Cache_Path + FileUtil.modifiedFileName(path)).exists();
    }

    private static File getVideoFile(String path) {
        if (StringUtil.isNullOrEmpty(path)) {
            return null;
        }
        File file = new File(Video_Cache_Path + FileUtil.modifiedFileName(path));
        // Returns the cached file only if it already exists, otherwise null.
        return file.exists() ? file : null;
    }
}
