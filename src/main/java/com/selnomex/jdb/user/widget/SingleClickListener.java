package com.selnomex.jdb.user.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：500ms 内的再次点击被忽略
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long INTERVAL = 500;
    // Starts one interval back so the very first tap always passes, even right after boot.
    private long mLastClick = -INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClick < INTERVAL) {
            return;
        }
        mLastClick = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
