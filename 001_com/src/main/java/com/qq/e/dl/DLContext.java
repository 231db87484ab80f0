package com.qq.e.dl;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The host context the dynamic layout engine loads resources through, such as named colours.
 */
public class DLContext extends ContextWrapper {

    /**
     * Resources resolve through the wrapped host context.
     */
    public DLContext(Context base) {
        super(base);
    }
}
