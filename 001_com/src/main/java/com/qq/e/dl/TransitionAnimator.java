package com.qq.e.dl;

import android.view.View;

import com.qq.e.dl.component.BaseElement;
import com.qq.e.dl.component.ComponentActionListener;
import com.qq.e.dl.k.gesture.GestureConfig;
import com.qq.e.dl.util.ScreenUtils;

/**
 * Slides an element's view in from the right edge of the screen (gesture 5) or out past its left
 * edge (gesture 8), and reports the gesture to the listener when the slide ends.
 */
public class TransitionAnimator {

    private static final long DURATION = 300;

    private final boolean slideIn;
    private BaseElement element;
    private GestureConfig config;
    private ComponentActionListener listener;

    public TransitionAnimator(boolean slideIn) {
        this.slideIn = slideIn;
    }

    public void attach(BaseElement element, GestureConfig config, ComponentActionListener listener) {
        this.element = element;
        this.config = config;
        this.listener = listener;
    }

    public void start() {
        // Copied to locals, so the end action reports what was attached at start even if attach is
        // called again during the slide.
        final BaseElement target = element;
        final GestureConfig gesture = config;
        final ComponentActionListener actionListener = listener;
        View view = target.getView();
        if (null == view) {
            // With no view there is nothing to slide, so the gesture is reported at once.
            actionListener.onAction(target, gesture);
            return;
        }
        float distance = ScreenUtils.getScreenWidth();
        // A slide in starts one screen width to the right and ends in place; a slide out starts in
        // place and ends one width to the left.
        view.setTranslationX(slideIn ? distance : 0f);
        view.animate().translationX(slideIn ? 0f : -distance).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                actionListener.onAction(target, gesture);
            }
        }).start();
    }
}
