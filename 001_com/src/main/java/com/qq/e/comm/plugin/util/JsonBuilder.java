/*
 * Fills one JSONObject through chained put calls; build returns that same object, so later puts
 * still change it.
 */
package com.qq.e.comm.plugin.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON object value by value.
 */
public class JsonBuilder {
    private final JSONObject json = new JSONObject();

    public JsonBuilder put(String key, int value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // A put that throws is only logged, and the builder is still returned.
            GDTLogger.error(e.getMessage(), e);
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }
}
