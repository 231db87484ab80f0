package com.qq.e.dl.component;

import com.qq.e.dl.k.gesture.GestureConfig;

/**
 * Hears a gesture that happened on an element; returns whether it took the gesture.
 */
public interface ComponentActionListener {
    /**
     * True when the listener took the gesture.
     */
    boolean onAction(BaseElement element, GestureConfig config);
}
