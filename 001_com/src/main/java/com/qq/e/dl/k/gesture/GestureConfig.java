/*
 * Holds one gesture's type, name, path, parameter JSON and expression bindings. The bare
 * constructor gives empty data and no bindings. The ComponentData constructor parses the params
 * text and falls back to an empty object on blank or malformed text, so data is never null.
 * putData and bindData write into that same data object, which handlers read when they are built
 * and the touch dispatcher updates with "compoId" before each action.
 */
package com.qq.e.dl.k.gesture;

import android.text.TextUtils;

import com.qq.e.comm.plugin.util.GDTLogger;
import com.qq.e.dl.expression.Evaluable;
import com.qq.e.dl.expression.JsonValue;
import com.qq.e.dl.template.ComponentData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GestureConfig {
    public final int type;
    public final String name;
    public final String path;
    public final JSONObject data;
    public final Map<String, JsonValue> bindings;
    private boolean initialized = false;

    public GestureConfig(int type, String name) {
        this.type = type;
        this.name = name;
        path = null;
        data = new JSONObject();
        bindings = null;
    }

    public GestureConfig(ComponentData componentData) {
        type = componentData.type;
        name = componentData.name;
        path = componentData.path;
        JSONObject gestureData;
        // Blank or invalid params both give an empty object, which handlers treat as "no
        // configuration".
        if (TextUtils.isEmpty(componentData.params)) {
            gestureData = new JSONObject();
        } else {
            try {
                gestureData = new JSONObject(componentData.params);
            } catch (JSONException e) {
                gestureData = new JSONObject();
            }
        }
        data = gestureData;

        bindings = componentData.bindings;
    }

    public void putData(String key, Object value) {
        try {
            // putOpt stores nothing when the key or the value is null, so a null value neither
            // adds nor removes a key.
            data.putOpt(key, value);
        } catch (JSONException e) {
            GDTLogger.error(e.getMessage(), e);
        }
    }

    /**
     * Evaluates each binding against the source and writes non-null results into data; the first
     * call converts each binding to an evaluable, and later calls use the stored value directly.
     */
    public void bindData(JSONObject source) {
        // An early return leaves initialized false, so a later call with usable input still does
        // the first-time conversion.
        if (null == source || null == bindings || source.length() <= 0 || bindings.size() <= 0) {
            return;
        }
        for (Map.Entry<String, JsonValue> entry : bindings.entrySet()) {
            Evaluable eval = initialized ? entry.getValue() : entry.getValue().asValue();
            Object value = eval.getRaw(source);
            if (value != null) {
                putData(entry.getKey(), value);
            }
        }
        initialized = true;
    }
}
