/*
 * Reads screen size, orientation and density from the system resources, so the values describe the
 * whole display, not a particular window.
 */
package com.qq.e.dl.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size, orientation and dp conversion from the system display metrics.
 */
public class ScreenUtils {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static boolean isPortrait() {
        // Any orientation other than landscape, including an undefined one, counts as portrait.
        return Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * metrics().density);
    }
}
