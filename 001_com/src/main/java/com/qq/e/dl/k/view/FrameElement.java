/*
 * Builds the template's frame container. FrameElement owns one FrameView and a FrameCore that
 * wraps it, so each child bound through the core lands in the same FrameLayout, sized and offset
 * by its SizeParams. FrameView sends Android's view callbacks back to the element: measuring goes
 * through the core's spec adjustments, layout and drawing go through the element, visibility
 * changes reach onStateChanged, and the element's ValueExpr animations start on attach and are
 * cancelled on detach.
 */
package com.qq.e.dl.k.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.dl.Context2;
import com.qq.e.dl.animation.ValueExpr;
import com.qq.e.dl.component.BaseElement;
import com.qq.e.dl.component.SizeParams;
import com.qq.e.dl.drawing.ChangeObserver;

import java.util.List;

/**
 * The template's container element ("Frame"): its children's views sit in its own FrameLayout,
 * placed by their template sizes and margins.
 */
public class FrameElement extends ContainerComponent<FrameElement.FrameCore> {

    private final FrameView view;

    public FrameElement(Context2 context) {
        super(context);
        // The view must exist before the core, because FrameCore wraps it; core is the field
        // inherited from ContainerComponent.
        view = new FrameView(context, this);
        core = new FrameCore(this, view);
    }

    @Override
    public FrameLayout getView() {
        return view;
    }

    /** The container's core: adds each child's view with layout params from its SizeParams. */
    public static class FrameCore extends WrappedView<FrameLayout> {

        public FrameCore(BaseElement model, FrameLayout view) {
            super(model, view);
        }

        @Override
        protected ViewGroup.LayoutParams createLayoutParams(SizeParams sp) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sp.getWidth(), sp.getHeight());
            // The margins go on the layout params rather than being applied as padding, so each
            // child is offset inside the frame by its own template margins.
            lp.setMargins(sp.getLeftMargin(), sp.getTopMargin(), sp.getRightMargin(), sp.getBottomMargin());
            return lp;
        }

        @Override
        protected void onBind(BaseElement child) {
            // Each bind appends the child's view, so children stack in bind order and later ones
            // draw on top of earlier ones.
            view.addView(child.getView(), createLayoutParams(child.getPropertyStore()));
        }
    }

    /**
     * An element's view: measures and lays out through the element's core, paints the element's
     * layers (fill under the children, stroke over them), reports visibility changes to the
     * element, and runs the element's animations while attached.
     */
    public static class FrameView extends FrameLayout {

        private final BaseElement element;

        public FrameView(Context context, BaseElement element) {
            super(context);
            this.element = element;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            BaseComponent core = element.getCore();
            // The core may rewrite the parent's specs before FrameLayout measures the children,
            // and this first pass always runs.
            Pair<Integer, Integer> specs = core.adjustSpec(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(specs.first, specs.second);
            // computeMeasure's pair is height spec first.
            Pair<Integer, Integer> again = core.computeMeasure(widthMeasureSpec, heightMeasureSpec);
            // A non-null pair asks for a second pass with new specs; with null, the first
            // measurement stands.
            if (null != again) {
                super.onMeasure(again.second, again.first);
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // FrameLayout places the children first, so the element's layout runs after their
            // bounds are set.
            element.layout(changed, left, top, right, bottom);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            ChangeObserver layers = element.getLayers();
            // This order sets the layering: fill and clip first, then the element's own drawing,
            // then the children, then the stroke over everything.
            layers.drawFill(canvas, getWidth(), getHeight());
            element.draw(canvas);
            super.dispatchDraw(canvas);
            layers.drawStroke(canvas, getWidth(), getHeight());
        }

        @Override
        protected void onVisibilityChanged(View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            // The element is still null if this runs while the FrameLayout constructor executes,
            // because the field is assigned only after super(context).
            if (null != element) {
                element.onStateChanged(changedView, visibility);
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            List<ValueExpr> animations = element.getValueExprs();
            // Animations start on every attach, so a view that is detached and attached again
            // starts them again.
            if (null != animations) {
                for (ValueExpr animation : animations) {
                    animation.start();
                }
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // The animations are cancelled before the super call, while the view still counts as
            // attached.
            List<ValueExpr> animations = element.getValueExprs();
            if (null != animations) {
                for (ValueExpr animation : animations) {
                    animation.cancel();
                }
            }
            super.onDetachedFromWindow();
        }
    }
}
