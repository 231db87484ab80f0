/*
 * Holds one element of a parsed template as an immutable node. TemplateParser fills a
 * TemplateDefinitionBuilder field by field, and build copies the references across, so children
 * form the element tree.
 */
package com.qq.e.dl.template;

import com.qq.e.dl.expression.ConstantValue;
import com.qq.e.dl.expression.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * One parsed template element: its name, children, gestures, actions, animation styles, data
 * bindings and constant properties by property id.
 */
public class ElementData {
    public final String name;
    public final ElementData[] children;
    public final ComponentData[] components;
    public final ActionData[] actions;
    public final StyleData[] expressions;
    public final Map<String, JsonValue> bindings;
    public final Map<String, ConstantValue> constants;

    private ElementData(TemplateDefinitionBuilder builder) {
        name = builder.name;
        children = builder.children;
        components = builder.components;
        actions = builder.actions;
        // The builder calls this field styles; here it is expressions.
        expressions = builder.styles;
        bindings = builder.bindings;
        constants = builder.constants;
    }

    /** Filled by TemplateParser field by field. */
    public static class TemplateDefinitionBuilder {
        public String name;
        public ElementData[] children;
        public ComponentData[] components;
        public ActionData[] actions;
        public StyleData[] styles;
        /**
         * The two maps are created empty so the parser only has to put entries into them. The
         * array fields stay null when they are never set, and the built ElementData shares these
         * same map objects.
         */
        public final Map<String, JsonValue> bindings = new HashMap<>();
        public final Map<String, ConstantValue> constants = new HashMap<>();

        public ElementData build() {
            return new ElementData(this);
        }
    }
}
