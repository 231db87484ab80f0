/*
 * Reads up to four drag limits from a JSON array and turns them into offsets that say how far a
 * view may move from where it now sits in its parent. The constructor only stores the raw values,
 * ordered top, bottom, left and right. A caller must run updateLimits once the view has been laid
 * out, and only then use the getters. After that call the stored values are offsets, not the
 * configured positions.
 */
package com.qq.e.dl.k.gesture;

import android.view.View;

import com.qq.e.dl.expression.ValueFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds top, bottom, left, right drag limits in that order; unset entries keep the default, -1
 * when unbounded by default and 0 otherwise.
 */
class DragBounds {

    private final boolean unboundedByDefault;
    private final float defaultValue;
    private final float[] limits;


    /**
     * Reads at most four entries, and any extra entries are ignored. A JSON null, or a missing
     * tail, leaves that slot at the default. For example, [10, null] with unboundedByDefault false
     * gives {10, 0, 0, 0}.
     */
    DragBounds(JSONArray lmts, boolean unboundedByDefault) {
        this.unboundedByDefault = unboundedByDefault;
        defaultValue = unboundedByDefault ? -1 : 0;
        limits = new float[]{defaultValue, defaultValue, defaultValue, defaultValue};
        if (null != lmts) {
            int len = lmts.length();
            if (len > 0) {
                len = len > limits.length ? limits.length : len;
                for (int i = 0; i < len; ++i) {
                    Object v = lmts.opt(i);
                    if (!JSONObject.NULL.equals(v)) {
                        limits[i] = ValueFactory.createConstant(v).getFloat();
                    }
                }
            }
        }
    }

    float getRightLimit() {
        return limits[3];
    }

    // Converts the configured limits into offsets relative to the view's position in its parent.
    void updateLimits(View view) {
        // The view must already be attached to a parent View, because the parent's size is used to
        // find the space to the right of the view and below it.
        View parent = (View) view.getParent();
        int rightSpace = parent.getWidth() - view.getRight();
        int bottomSpace = parent.getHeight() - view.getBottom();
        float upperLimit = unboundedByDefault ? -(float) Integer.MAX_VALUE : -view.getTop();
        float lowerLimit = unboundedByDefault ? (float) Integer.MAX_VALUE : bottomSpace;
        // Only a value above the default counts as set. For example, with top 100 and a limit of
        // 30, min(0, 30-100) gives -70, so the view may move up 70 and never down. With parent
        // height 500, view bottom 400 and a limit of 30, max(0, 100-30) gives 70.
        limits[0] = limits[0] > defaultValue ? Math.min(0f, limits[0] - view.getTop()) : upperLimit;
        limits[1] = limits[1] > defaultValue ? Math.max(0f, bottomSpace - limits[1]) : lowerLimit;

        float leftLimit = unboundedByDefault ? -(float) Integer.MAX_VALUE : -view.getLeft();
        float rightLimit = unboundedByDefault ? (float) Integer.MAX_VALUE : rightSpace;
        limits[2] = limits[2] > defaultValue ? Math.min(0f, limits[2] - view.getLeft()) : leftLimit;
        limits[3] = limits[3] > defaultValue ? Math.max(0f, rightSpace - limits[3]) : rightLimit;

    }

    float getLeftLimit() {
        return limits[2];
    }

    float getBottomLimit() {
        return limits[1];
    }

    float getTopLimit() {
        return limits[0];
    }
}
