/*
 * Holds the data for one action: a JSON object parsed from the action's plain JSON string, or an
 * empty object when that string is blank or unparsable, plus named expressions that evaluate
 * writes into it. Each evaluate call runs every expression against the given data and stores any
 * non-null result under the expression's name.
 */
package com.qq.e.dl.data;

import android.text.TextUtils;

import com.qq.e.comm.plugin.util.GDTLogger;
import com.qq.e.dl.expression.JsonValue;
import com.qq.e.dl.template.ActionData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateData {

    public final int type;
    public final JSONObject dataObject;
    public final Map<String, JsonValue> functions;
    /**
     * Switches evaluate from converting each expression with asValue to using the stored
     * expression, after the first full pass.
     */
    private boolean evaluated = false;

    public TemplateData(ActionData actionData) {
        this.type = actionData.type;
        String json = actionData.json;
        JSONObject object;
        if (!TextUtils.isEmpty(json)) {
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
                object = new JSONObject();
            }
        } else {
            object = new JSONObject();
        }
        this.dataObject = object;
        this.functions = actionData.functions;
    }

    public void putValue(String name, Object value) {
        try {
            dataObject.putOpt(name, value);
        } catch (JSONException e) {
            GDTLogger.error(e.getMessage(), e);
        }
    }

    public void evaluate(JSONObject data) {
        // Skips the pass, and leaves evaluated unchanged, when either the data or the function map
        // is null or empty.
        if (data != null && functions != null && data.length() > 0 && functions.size() > 0) {
            for (Map.Entry<String, JsonValue> entry : functions.entrySet()) {
                // The first pass converts each JsonValue with asValue; later passes use the stored
                // value directly.
                Object value = (evaluated ? entry.getValue() : entry.getValue().asValue()).getRaw(data);
                // A null result leaves any earlier value for that name in place.
                if (value != null) {
                    putValue(entry.getKey(), value);
                }
            }
            evaluated = true;
        }
    }
}
