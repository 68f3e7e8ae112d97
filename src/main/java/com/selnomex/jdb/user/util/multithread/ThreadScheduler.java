/*
 * Queues work on the main thread through a Handler bound to the main Looper.
 */
package com.selnomex.jdb.user.util.multithread;

import android.os.Handler;
import android.os.Looper;

public class ThreadScheduler {

    /**
     * 投递到主线程执行；即使已在主线程，也在之后的消息循环中执行
     */
    public static void runOnMainThreadAsync(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
