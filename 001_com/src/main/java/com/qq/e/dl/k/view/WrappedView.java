/*
 * Wraps a real Android view, passing measure, layout and size queries straight through to it. When
 * the model's padding or size store reports a change, it copies those values onto the view and
 * then clears the change flag.
 */
package com.qq.e.dl.k.view;

import android.view.View;
import android.view.ViewGroup;

import com.qq.e.dl.component.BaseElement;
import com.qq.e.dl.component.EventHandler;
import com.qq.e.dl.component.SizeParams;

public class WrappedView<T extends View> extends BaseComponent {

    protected final T view;

    public WrappedView(BaseElement model, T view) {
        super(model);
        this.view = view;

    }

    @Override
    public int getMeasuredHeight() {
        return view.getMeasuredHeight();
    }

    @Override
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        view.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        view.layout(l, t, r, b);
    }

    @Override
    public void applyLayoutParams() {
        EventHandler padding = model.getPadding();
        if (padding.isChanged()) {
            view.setPadding(padding.getPaddingLeft(), padding.getPaddingTop(), padding.getPaddingRight(), padding.getPaddingBottom());
            padding.resetChanged();
        }
        ContainerComponent parent = model.getParent();
        if (null != parent && null != view.getLayoutParams()) {
            SizeParams sp = model.getPropertyStore();
            if (sp.isChanged()) {

                ViewGroup.LayoutParams lp = parent.createLayoutParams(sp);
                view.setLayoutParams(lp);
                sp.resetChanged();
            }
        }
    }

    @Override
    public int getMeasuredWidth() {
        return view.getMeasuredWidth();
    }

    @Override
    public void setSize(int width, int height) {
        // A view with no params gets new MarginLayoutParams, which matches what applyLayout in the
        // base class casts to.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (null == lp) {
            lp = new ViewGroup.MarginLayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /**
     * Called from the view's own onLayout the bounds are already its frame; any other caller moves
     * the view there.
     */
    @Override
    public void setBounds(int l, int t, int r, int b) {
        // Comparing first skips calling layout when the frame already matches.
        if (view.getLeft() != l || view.getTop() != t || view.getRight() != r || view.getBottom() != b) {
            view.layout(l, t, r, b);
        }
    }

    @Override
    public void refresh() {
        // Refresh only reapplies the padding and layout params that have changed.
        applyLayoutParams();
    }

    @Override
    public int getWidth() {
        return view.getWidth();
    }

    @Override
    public int getHeight() {
        return view.getHeight();
    }
}
