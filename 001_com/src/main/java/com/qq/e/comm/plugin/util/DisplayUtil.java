package com.qq.e.comm.plugin.util;

import android.content.Context;

/**
 * Converts dp to pixels with the given context's display density.
 */
public class DisplayUtil {

    public static int dp2px(Context context, int dp) {
        // Rounded to the nearest pixel. Example: 3 dp at density 2.75 is 8.25, which gives 8 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
