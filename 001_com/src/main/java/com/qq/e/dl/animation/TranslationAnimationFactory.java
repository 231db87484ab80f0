/*
 * Builds property animators that move a BaseElement along X and/or Y from a style's params array,
 * read as [fromX, toX, fromY, toY]. createHolder turns each pair into one PropertyValuesHolder:
 * plain dimensions animate pixel translation through translationXProperty or translationYProperty,
 * while percentages animate a ratio through RatioProperty, which scales it by the parent's width
 * or height on each frame. createHolders joins the two pairs into an array of one or two holders,
 * or returns null when neither pair is usable.
 */
package com.qq.e.dl.animation;

import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

import com.qq.e.dl.component.BaseElement;
import com.qq.e.dl.expression.DimensionValue;
import com.qq.e.dl.expression.ValueFactory;
import com.qq.e.dl.template.StyleData;

import org.json.JSONArray;

class TranslationAnimationFactory extends ValueExpr.AnimationFactory {
    /**
     * get reports 0 while the element has no view, and set passes null for the Y argument so that
     * only the X offset is given.
     */
    private final Property<BaseElement, Float> translationXProperty = new Property<BaseElement, Float>(Float.class, "translationX") {
        @Override
        public Float get(BaseElement object) {
            View view = object.getView();
            return view == null ? 0f : view.getTranslationX();
        }

        @Override
        public void set(BaseElement object, Float value) {
            object.setTranslation(value, null);

        }
    };
    private final Property<BaseElement, Float> translationYProperty = new Property<BaseElement, Float>(Float.class, "translationY") {
        @Override
        public Float get(BaseElement object) {
            View view = object.getView();
            return view == null ? 0f : view.getTranslationY();
        }

        @Override
        public void set(BaseElement object, Float value) {
            object.setTranslation(null, value);
        }
    };

    private PropertyValuesHolder createHolder(boolean isHorizontal, JSONArray params) {
        // The X pair sits at indices 0 and 1 and the Y pair at 2 and 3, so index is moved to the
        // "to" slot after "from" is read.
        int index = isHorizontal ? 0 : 2;
        PropertyValuesHolder result = null;
        if (params.length() > index) {
            DimensionValue from = ValueFactory.createConstant(params.opt(index)).getDimension();

            index++;
            DimensionValue to = ValueFactory.createConstant(params.opt(index)).getDimension();
            // Each flag is null when its end is not a percentage of an axis, true for a width
            // percentage and false for a height percentage.
            Boolean isWidth1 = from.isPercentOfAxis() ? from.isWidthPercent() : null;
            Boolean isWidth2 = to.isPercentOfAxis() ? to.isWidthPercent() : null;
            if (isWidth1 == null && isWidth2 == null) {
                // With no percentage on either end, both ends are converted to pixels and animated
                // directly.
                result = PropertyValuesHolder.ofFloat(isHorizontal ? translationXProperty : translationYProperty, from.toPixels(), to.toPixels());
            } else {
                // Percentage values can only be mixed with zero or with a percentage of the same axis
                boolean isWidth;
                // A plain "from" value is accepted only when it is 0, so the pair stays a pure
                // ratio animation on the axis of "to"; any other plain value rejects the pair.
                if (isWidth1 == null) {
                    if (from.getValue() != 0) {
                        return null;
                    }
                    isWidth = isWidth2;
                } else if (isWidth2 == null) {
                    if (to.getValue() != 0) {
                        return null;
                    }
                    isWidth = isWidth1;
                } else if (isWidth1.booleanValue() != isWidth2.booleanValue()) {
                    return null;
                } else {
                    isWidth = isWidth2;
                }
                // Percentages become fractions, for example from 0 to 50 percent of width animates
                // 0 to 0.5, which RatioProperty turns into 0 to 200 px in a 400 px wide parent.
                result = PropertyValuesHolder.ofFloat(new RatioProperty(isHorizontal, isWidth), from.getValue() / 100f, to.getValue() / 100f);
            }
        }
        return result;
    }

    @Override
    PropertyValuesHolder[] createHolders(StyleData data) {
        PropertyValuesHolder[] holders = null;
        JSONArray params = data.params;
        // With exactly two entries only the X pair exists, because createHolder finds no index 2
        // and returns null for Y.
        if (params.length() >= 2) {

            PropertyValuesHolder xRatioHolder = createHolder(true, params);
            PropertyValuesHolder yRatioHolder = createHolder(false, params);

            // When both holders are null, holders stays null and the caller gets no animation.
            if (xRatioHolder != null || yRatioHolder != null) {
                if (xRatioHolder != null && yRatioHolder != null) {
                    holders = new PropertyValuesHolder[]{xRatioHolder, yRatioHolder};
                } else {
                    holders = xRatioHolder != null ? new PropertyValuesHolder[]{xRatioHolder} : new PropertyValuesHolder[]{yRatioHolder};
                }
            }
        }
        return holders;
    }

    /**
     * Translates an element by a fraction of its parent's width or height.
     */
    private static final class RatioProperty extends Property<BaseElement, Float> {
        private final boolean horizontal;

        private final boolean useWidth;
        /**
         * Caches the parent's measured size for this holder once it is positive, so later frames
         * skip the lookup.
         */
        private int parentSize;

        RatioProperty(boolean horizontal, boolean useWidth) {
            super(Float.class, "translation");
            this.horizontal = horizontal;
            this.useWidth = useWidth;
        }

        @Override
        public Float get(BaseElement object) {
            return null;
        }

        @Override
        public void set(BaseElement object, Float value) {
            // If the view, its parent or a positive parent size is not yet available, the frame is
            // skipped and the measurement is tried again on the next call.
            if (parentSize <= 0) {
                View view = object.getView();
                if (view == null) {
                    return;
                }
                View parentView = (View) view.getParent();
                if (parentView == null) {
                    return;
                }


                parentSize = useWidth ? parentView.getWidth() : parentView.getHeight();


                if (parentSize <= 0) {
                    return;
                }
            }
            // The animated value is a fraction, so multiplying by the cached parent size gives
            // pixels.
            value = value * parentSize;
            if (horizontal) {
                object.setTranslation(value, null);
            } else {
                object.setTranslation(null, value);
            }
        }
    }
}
