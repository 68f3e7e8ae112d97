/*
 * Converts dp to whole pixels with the screen density, rounding to nearest: 10 dp at density 1.5
 * gives 15.5, so 15.
 */
package com.selnomex.jdb.user.util;

import android.content.Context;

public class DimenUtil {

    /**
     * dp转px，四舍五入
     */
    public static int dip2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
