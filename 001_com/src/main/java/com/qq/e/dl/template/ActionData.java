package com.qq.e.dl.template;

import com.qq.e.dl.expression.JsonValue;

import java.util.Map;

/**
 * One parsed action of an element: its type, name, plain data (JSON text) and data bound to
 * expressions.
 */
public class ActionData {
    public final int type;
    public final String name;
    public final String json;
    public final Map<String, JsonValue> functions;

    /**
     * Takes the builder's map as it is, so a builder changed after build also changes the action.
     */
    private ActionData(AnimationBuilder builder) {
        type = builder.type;
        name = builder.name;
        json = builder.json;
        functions = builder.functions;
    }

    /** Filled by TemplateParser field by field. */
    public static class AnimationBuilder {
        /**
         * Compared with the element's visibility level (0 visible, 1 invisible, 2 gone) when
         * ActionSet picks which actions to fire.
         */
        public int type;
        public String name;
        public Map<String, JsonValue> functions;
        public String json;

        public ActionData build() {
            return new ActionData(this);
        }
    }
}
