package com.qq.e.comm.plugin.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * View helpers.
 */
public class ViewUtil {

    /** Detaches the view from its parent, if it has one. */
    public static void removeFromParent(View view) {
        ViewParent parent = null == view ? null : view.getParent();
        // instanceof is false for null, so a view without a parent is left alone.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
