package com.qq.e.comm.plugin.dl;

import com.qq.e.comm.plugin.util.JsonBuilder;
import com.qq.e.dl.util.ScreenUtils;

/**
 * The params every template may bind to beside the ad's data.
 */
public class DLParamsHelper {

    /** The screen's width and height in pixels, and portrait: 1 in portrait, else 0. */
    public static void appendCommonParams(JsonBuilder builder) {
        // Values are read when this is called, so params built before a rotation keep the old
        // sizes.
        builder.put("screenWidth", ScreenUtils.getScreenWidth());
        builder.put("screenHeight", ScreenUtils.getScreenHeight());
        builder.put("portrait", ScreenUtils.isPortrait() ? 1 : 0);
    }
}
