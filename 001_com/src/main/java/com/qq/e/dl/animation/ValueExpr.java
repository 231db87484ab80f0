package com.qq.e.dl.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;

import com.qq.e.dl.component.BaseElement;
import com.qq.e.dl.template.StyleData;

/**
 * One template animation of an element: an ObjectAnimator on the element, timed by its style.
 * The style's repeat is the animator's repeat count (negative repeats forever), its repeat mode
 * ValueAnimator's (2 reverses, anything else restarts), its loop count how often the whole
 * animation, delay included, runs, and its start offset the play time it starts at.
 */
public class ValueExpr {

    /** Makes the property holders of an animation from a style's items; null when it has none. */
    public abstract static class AnimationFactory {
        abstract PropertyValuesHolder[] createHolders(StyleData data);
    }

    private final ObjectAnimator animator;
    private final StyleData style;
    private int loops;

    ValueExpr(BaseElement element, StyleData style, PropertyValuesHolder[] holders) {
        this.style = style;
        animator = ObjectAnimator.ofPropertyValuesHolder(element, holders);
        animator.setDuration(style.duration);
        animator.setStartDelay(style.delay);
        // Example: repeat 2 plays three times within one loop, and any negative value repeats
        // forever.
        animator.setRepeatCount(style.repeat < 0 ? ValueAnimator.INFINITE : style.repeat);
        animator.setRepeatMode(style.repeatMode == ValueAnimator.REVERSE ? ValueAnimator.REVERSE : ValueAnimator.RESTART);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared at every start, so a cancel of an earlier run does not stop this one's
                // loops.
                canceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled run does not loop again. loops counts finished runs: a loopCount of
                // 3 plays three runs, and 0 or 1 plays one.
                if (!canceled && ++loops < ValueExpr.this.style.loopCount) {
                    play();
                }
            }
        });
    }

    public void start() {
        // Each start counts its loops from zero again.
        loops = 0;
        play();
    }

    public void cancel() {
        animator.cancel();
    }

    private void play() {
        animator.start();
        // Set after start, so every run, looped ones too, begins this many ms in.
        if (style.startOffset > 0) {
            animator.setCurrentPlayTime(style.startOffset);
        }
    }
}
