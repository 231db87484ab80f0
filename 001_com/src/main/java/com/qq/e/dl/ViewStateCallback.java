package com.qq.e.dl;

import android.view.View;

/**
 * Told of the display state a template sets on an element's view (property "26").
 */
public interface ViewStateCallback {
    /**
     * Called with the element's view and the state number that the template gave.
     */
    void onStateChanged(View view, int state);
}
