package com.qq.e.dl.animation;

import android.animation.PropertyValuesHolder;

import com.qq.e.dl.component.BaseElement;
import com.qq.e.dl.template.StyleData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns an element's template animations ("27") into ValueExprs, each style through the factory
 * its name names; styles with another name, or without items the factory can use, are skipped.
 */
public class ExprParser {

    private static final Map<String, ValueExpr.AnimationFactory> FACTORIES = new HashMap<>();

    static {
        FACTORIES.put("translation", new TranslationAnimationFactory());
    }

    public static List<ValueExpr> parse(StyleData[] styles, BaseElement element) {
        if (null == styles) {
            // No animations give an empty list, never null.
            return Collections.emptyList();
        }
        List<ValueExpr> result = new ArrayList<>(styles.length);
        for (StyleData style : styles) {
            ValueExpr.AnimationFactory factory = FACTORIES.get(style.name);
            // A style without params never reaches its factory, and a factory's null drops the
            // style.
            PropertyValuesHolder[] holders = null == factory || null == style.params ? null : factory.createHolders(style);
            if (null != holders) {
                result.add(new ValueExpr(element, style, holders));
            }
        }
        return result;
    }
}
