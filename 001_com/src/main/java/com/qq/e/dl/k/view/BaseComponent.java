/*
 * Adapts a BaseElement model to Android layout. It copies the model's size, margin and padding
 * into the view, and it derives one side from the other when an aspect ratio is set. adjustSpec
 * fixes the missing side and records which side it derived, and computeMeasure later uses that
 * record to re-measure. adjustSpec must therefore run first, or computeMeasure returns null.
 * Containers also push the resolved size down to each child's applyLayout.
 */
package com.qq.e.dl.k.view;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.dl.component.BaseElement;
import com.qq.e.dl.component.EventHandler;
import com.qq.e.dl.component.SizeParams;

public abstract class BaseComponent implements ViewComponent {

    protected final BaseElement model;
    /**
     * Stays null until adjustSpec derives one side. It is true when the width came from the
     * height, and false when the height came from the width.
     */
    private Boolean widthFromHeight;

    public BaseComponent(BaseElement model) {
        this.model = model;
    }

    /**
     * Returns null by default. Containers that give their children layout params override this.
     */
    protected ViewGroup.LayoutParams createLayoutParams(SizeParams sp) {
        return null;
    }

    protected void onBind(BaseElement child) {

    }

    /**
     * Layout params are written only when the size store reports a change, and padding likewise.
     * The view's params must be MarginLayoutParams, or the cast fails.
     */
    public void applyLayout(int maxWidth, int maxHeight) {
        SizeParams sp = model.getPropertyStore();
        View view = model.getView();
        if (null != view) {
            if (sp.update(maxWidth, maxHeight)) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                lp.width = sp.getWidth();
                lp.height = sp.getHeight();
                lp.leftMargin = sp.getLeftMargin();
                lp.rightMargin = sp.getRightMargin();
                lp.topMargin = sp.getTopMargin();
                lp.bottomMargin = sp.getBottomMargin();
            }
            EventHandler padding = model.getPadding();
            if (padding.update(maxWidth, maxHeight)) {
                view.setPadding(padding.getPaddingLeft(), padding.getPaddingTop(), padding.getPaddingRight(), padding.getPaddingBottom());
            }
        }
    }

    /**
     * Descends through containers that have no view until it reaches elements that do, and calls
     * onBind for those. A container with its own view is bound as a whole and is not descended.
     */
    public void bindTree(BaseElement child) {

        if (null != child) {
            if (null != child.getView()) {
                onBind(child);
            } else if (child instanceof ContainerComponent) {
                ContainerComponent vg = (ContainerComponent) child;
                int childCount = vg.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    bindTree(vg.getChild(i));
                }
            }
        }
    }

    // Re-measures with the aspect ratio once the parent has resolved an AT_MOST size differing from ours.
    public Pair<Integer, Integer> computeMeasure(int widthSpec, int heightSpec) {
        // For example, with an AT_MOST height of 300, a width of 200 and a ratio of 1.5, 0.5 +
        // 200*1.5 rounds to an exact height of 300. The pair returned here holds the height spec
        // first.
        if (null != widthFromHeight) {
            if (widthFromHeight) {
                if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.AT_MOST) {
                    int size = View.MeasureSpec.getSize(heightSpec);
                    int width = model.getWidth();
                    if (size != width) {
                        double v = 0.5d + width * model.getPropertyStore().getAspectRatio();
                        int targetHeightSpec = View.MeasureSpec.makeMeasureSpec((int) v, View.MeasureSpec.EXACTLY);
                        int targetWidthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
                        return new Pair<>(targetHeightSpec, targetWidthSpec);
                    }
                }
            } else {
                if (View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.AT_MOST) {
                    int size = View.MeasureSpec.getSize(widthSpec);
                    int height = model.getHeight();
                    if (size != height) {
                        double v = 0.5d + height / model.getPropertyStore().getAspectRatio();
                        int targetWidthSpec = View.MeasureSpec.makeMeasureSpec((int) v, View.MeasureSpec.EXACTLY);
                        int targetHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
                        return new Pair<>(targetHeightSpec, targetWidthSpec);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Acts only when the ratio is positive and exactly one of width and height is 0. For example,
     * a height limit of 200 with ratio 1.5 gives 0.5 + 300, so the width becomes exactly 300. The
     * possibly adjusted specs are then used for the children and returned as a pair in width,
     * height order.
     */
    public Pair<Integer, Integer> adjustSpec(int widthSpec, int heightSpec) {
        SizeParams sp = model.getPropertyStore();
        float ratio = sp.getAspectRatio();
        if (ratio > 0) {
            if (sp.getWidth() == 0 && sp.getHeight() != 0) {
                int heightLimit = View.MeasureSpec.getSize(heightSpec);
                double wv = 0.5d + (heightLimit * ratio);
                widthSpec = View.MeasureSpec.makeMeasureSpec((int) wv, View.MeasureSpec.EXACTLY);
                widthFromHeight = true;
            } else if (sp.getWidth() != 0 && sp.getHeight() == 0) {
                int widthLimit = View.MeasureSpec.getSize(widthSpec);
                double hv = 0.5d + widthLimit / ratio;
                heightSpec = View.MeasureSpec.makeMeasureSpec((int) hv, View.MeasureSpec.EXACTLY);
                widthFromHeight = false;
            }
        }
        if (model instanceof ContainerComponent) {
            measureChildren(widthSpec, heightSpec);
        }
        return new Pair<>(widthSpec, heightSpec);
    }

    protected void measureChildren(int specWidth, int specHeight) {
        // Only the spec sizes pass down as each child's maximum, and the spec modes are dropped.
        int pw = View.MeasureSpec.getSize(specWidth);
        int ph = View.MeasureSpec.getSize(specHeight);
        ContainerComponent parent = (ContainerComponent) model;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            BaseElement child = parent.getChild(i);
            child.getCore().applyLayout(pw, ph);
        }
    }
}
