package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container in the host's layout that a native ad's video is shown in.
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    /**
     * This constructor is what lets the view be declared in XML layouts.
     */
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
