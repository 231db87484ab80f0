package com.qq.e.dl.template;

import com.qq.e.dl.expression.JsonValue;

import java.util.Map;

/**
 * One parsed gesture of an element: its type, name, target path, plain parameters (JSON text) and
 * parameters bound to data.
 */
public class ComponentData {
    public final int type;
    public final String name;
    public final String path;
    public final String params;
    public final Map<String, JsonValue> bindings;

    /**
     * The builder's target becomes path and its rawJson becomes params; the map is shared, not
     * copied.
     */
    private ComponentData(EventBuilder builder) {
        type = builder.type;
        name = builder.name;
        path = builder.target;
        params = builder.rawJson;
        bindings = builder.bindings;
    }

    /** Filled by TemplateParser field by field. */
    public static class EventBuilder {
        public int type;
        public String name;
        public String target;
        public Map<String, JsonValue> bindings;
        public String rawJson;

        public ComponentData build() {
            return new ComponentData(this);
        }
    }
}
