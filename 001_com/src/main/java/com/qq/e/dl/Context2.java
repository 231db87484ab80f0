package com.qq.e.dl;

import android.content.Context;

/**
 * The context the elements of one template view share: the host's context (through which colours
 * and images load), the host's view-state callback, and the slide transitions of gestures 5 and 8.
 */
public class Context2 extends DLContext {

    private ViewStateCallback viewStateCallback;

    public Context2(Context base) {
        super(base);
    }

    /** The host's callback for the display states that templates set; null when none. */
    public ViewStateCallback getViewStateCallback() {
        return viewStateCallback;
    }

    public void setViewStateCallback(ViewStateCallback viewStateCallback) {
        this.viewStateCallback = viewStateCallback;
    }

    /** The context images and colours are loaded through. */
    public DLContext getImageLoader() {
        // Images and colours load through this same context.
        return this;
    }

    public TransitionAnimator getSlideInAnimator() {
        // A new animator on every call, so each slide keeps its own element, config and listener.
        return new TransitionAnimator(true);
    }

    public TransitionAnimator getSlideOutAnimator() {
        return new TransitionAnimator(false);
    }
}
