package com.qq.e.dl.drawing;

import android.graphics.Canvas;

/**
 * A layer drawn on an element's view of width x height: its fill (and clip) before the children,
 * its stroke after them.
 */
public interface ChangeObserver {
    /**
     * Called before the children are drawn; the clip it sets limits them too.
     */
    void drawFill(Canvas canvas, int width, int height);

    /**
     * Called after the children, so the stroke lies over them.
     */
    void drawStroke(Canvas canvas, int width, int height);
}
