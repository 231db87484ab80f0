package com.qq.e.comm.plugin.dl;

import com.qq.e.dl.Context2;
import com.qq.e.dl.k.view.FrameElement;

/**
 * The template's overlay ("Overlay"), such as its own end card: a container element that DLAdView
 * keeps hidden until showOverlay.
 */
public class OverlayElement extends FrameElement {

    /**
     * Adds nothing to FrameElement. DLAdView finds it by its type.
     */
    public OverlayElement(Context2 context) {
        super(context);
    }
}
