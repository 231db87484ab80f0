/*
 * Turns a template definition, a JSON object whose keys are numeric strings, into a tree of
 * ElementData. parse checks and reads the JSON, and then parseTemplateObject builds one element
 * and calls itself for each child in key "2". Keys "21", "61" and "27" are handed to parseEvent,
 * parseAction and parseStyle, and any other key becomes a binding or a constant. errorCode is
 * shared state that every step overwrites, so it describes only the last step that set it.
 */
package com.qq.e.dl.template;

import android.text.TextUtils;

import com.qq.e.comm.plugin.util.GDTLogger;
import com.qq.e.comm.plugin.util.JsonUtil;
import com.qq.e.dl.expression.ConstantValue;
import com.qq.e.dl.expression.Evaluable;
import com.qq.e.dl.expression.JsonValue;
import com.qq.e.dl.expression.ValueFactory;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TemplateParser {
    /**
     * Codes set here: 100 invalid JSON, 101 empty object, 102 missing name, 103 empty name, 104 to
     * 106 rejected by fields 38, 43 or 44, and 107 success; a short definition sets none and keeps
     * the previous code.
     */
    public int errorCode;

    private ElementData parseTemplateObject(JSONObject jsonObject) {
        // Keys read here are removed from the object so the loop below does not treat them as
        // bindings.
        Object object = jsonObject.remove("1");
        String templateName = object == null ? null : object.toString();
        if (TextUtils.isEmpty(templateName)) {
            // 102 means the name key is absent, while 103 means it is present but converts to an
            // empty string.
            errorCode = object == null ? 102 : 103;
            return null;
        }
        // Fields 38, 43 and 44 restrict which templates this parser accepts
        object = jsonObject.remove("38");
        // An absent field passes each check, and a non-number value fails it: 38 must equal 2, 43
        // must be at most 9 and 44 at least 9.
        if (object == null || (object instanceof Number && ((Number) object).intValue() == 2)) {
            object = jsonObject.remove("43");
            if (object == null || (object instanceof Number && ((Number) object).intValue() <= 9)) {
                object = jsonObject.remove("44");
                if (object == null || (object instanceof Number && ((Number) object).intValue() >= 9)) {
                    ElementData.TemplateDefinitionBuilder builder = new ElementData.TemplateDefinitionBuilder();
                    builder.name = templateName;
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (!TextUtils.isEmpty(key)) {
                            Object value = jsonObject.opt(key);
                            if (value == null) {
                                continue;
                            }
                            switch (key) {
                                case "2": {
                                    JSONArray array = (JSONArray) value;
                                    int length = array.length();
                                    if (length > 0) {
                                        ElementData[] children = new ElementData[length];
                                        int index = 0;
                                        for (int i = 0; i < length; i++) {
                                            ElementData child = parseTemplateObject(array.optJSONObject(i));
                                            // Children that fail are dropped, and their error code
                                            // is then overwritten by the parent's own result.
                                            if (child != null) {
                                                children[index++] = child;
                                            }
                                        }
                                        // For example, with 3 entries and one rejected child,
                                        // index is 2 and the first two slots are copied into a
                                        // 2-element array, so builder.children never holds nulls.
                                        if (index == length) {
                                            builder.children = children;
                                        } else {
                                            ElementData[] newChildren = new ElementData[index];
                                            System.arraycopy(children, 0, newChildren, 0, index);
                                            builder.children = newChildren;
                                        }
                                    }
                                    break;
                                }
                                case "21": {
                                    JSONArray array = (JSONArray) value;
                                    int length = array.length();
                                    if (length > 0) {
                                        ComponentData[] components = new ComponentData[length];
                                        for (int i = 0; i < length; i++) {
                                            // Unlike children, components and the actions and
                                            // styles below keep one slot per array entry with no
                                            // filtering.
                                            components[i] = parseEvent(array.optJSONObject(i));
                                        }
                                        builder.components = components;
                                    }
                                    break;
                                }
                                case "61": {
                                    JSONArray array = (JSONArray) value;
                                    int length = array.length();
                                    if (length > 0) {
                                        ActionData[] actions = new ActionData[length];
                                        for (int i = 0; i < length; i++) {
                                            actions[i] = parseAction(array.optJSONObject(i));
                                        }
                                        builder.actions = actions;
                                    }
                                    break;
                                }
                                case "27": {
                                    JSONArray array = (JSONArray) value;
                                    int length = array.length();
                                    if (length > 0) {
                                        StyleData[] styles = new StyleData[length];
                                        for (int i = 0; i < length; i++) {
                                            styles[i] = parseStyle(array.optJSONObject(i));
                                        }
                                        builder.styles = styles;
                                    }
                                    break;
                                }
                                default: {
                                    // ValueFactory decides whether the raw value is an expression,
                                    // which is stored as a binding, or a constant; anything else
                                    // is dropped.
                                    Evaluable evaluable = ValueFactory.create(value);
                                    if (evaluable instanceof JsonValue) {
                                        builder.bindings.put(key, (JsonValue) evaluable);
                                    } else if (evaluable instanceof ConstantValue) {
                                        builder.constants.put(key, (ConstantValue) evaluable);
                                    }
                                }
                            }
                        }
                    }
                    // Every nested child set its own code before this point, so a successful
                    // element always leaves 107.
                    errorCode = 107;
                    return builder.build();
                } else {
                    errorCode = 106;
                }
            } else {
                errorCode = 105;
            }
        } else {
            errorCode = 104;
        }
        return null;
    }


    private void parseActionBindings(JSONObject jsonObject, ActionData.AnimationBuilder builder) {
        if (JsonUtil.isEmpty(jsonObject)) {
            return;
        }

        // The functions map is created only when the object has entries, so builder.functions
        // stays unset for an empty or missing object.
        builder.functions = new HashMap<>();

        Iterator<String> iterator = jsonObject.keys();

        while (iterator.hasNext()) {
            String name = iterator.next();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            JsonValue value = ValueFactory.createJsonValue(jsonObject.opt(name));
            if (value != null) {
                builder.functions.put(name, value);
                // Removing each expression from the object leaves only plain values, which are
                // serialized below.
                iterator.remove();
            }
        }
        // Whatever is not an expression is kept as plain JSON
        if (jsonObject.length() > 0) {
            // This string is what TemplateData later parses into its data object, and it is not
            // set when every entry was an expression.
            builder.json = jsonObject.toString();
        }

    }

    private void parseEventBindings(JSONObject jsonObject, ComponentData.EventBuilder builder) {
        if (JsonUtil.isEmpty(jsonObject)) {
            return;
        }

        builder.bindings = new HashMap<>();

        Iterator<String> iterator = jsonObject.keys();

        while (iterator.hasNext()) {
            String name = iterator.next();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            JsonValue value = ValueFactory.createJsonValue(jsonObject.opt(name));
            if (value != null) {
                builder.bindings.put(name, value);
                // As with actions, matched keys are removed so rawJson holds only the plain
                // values.
                iterator.remove();
            }
        }

        if (jsonObject.length() > 0) {
            builder.rawJson = jsonObject.toString();
        }

    }

    /**
     * Maps the numeric style keys onto StyleBuilder fields and ignores any other key.
     */
    private StyleData parseStyle(JSONObject jsonObject) {
        StyleData.StyleBuilder styleBuilder = new StyleData.StyleBuilder();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            switch (key) {
                case "28": {
                    // Falls back to StyleData.DEFAULT_NAME when the value is absent or null.
                    styleBuilder.name = jsonObject.optString(key, StyleData.DEFAULT_NAME);
                    break;
                }
                case "29": {
                    styleBuilder.id = jsonObject.optInt(key);
                    break;
                }
                case "30": {
                    styleBuilder.items = jsonObject.optJSONArray(key);
                    break;
                }
                case "39": {
                    styleBuilder.loopCount = jsonObject.optInt(key);
                    break;
                }
                case "31": {
                    styleBuilder.duration = jsonObject.optInt(key);
                    break;
                }
                case "32": {
                    styleBuilder.delay = jsonObject.optInt(key);
                    break;
                }
                case "33": {
                    styleBuilder.repeat = jsonObject.optInt(key);
                    break;
                }
                case "34": {
                    // A value that does not convert to an int gives 1 here rather than 0.
                    styleBuilder.repeatMode = jsonObject.optInt(key, 1);
                    break;
                }
                case "35": {
                    styleBuilder.startOffset = jsonObject.optInt(key);
                    break;
                }
                case "36": {
                    styleBuilder.frames = jsonObject.optJSONArray(key);
                }
            }
        }
        return styleBuilder.build();
    }

    /**
     * Reads the event's type, name, target and, under key "25", a nested object of bindings; other
     * keys are ignored.
     */
    private ComponentData parseEvent(JSONObject jsonObject) {
        ComponentData.EventBuilder builder = new ComponentData.EventBuilder();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            switch (key) {
                case "22": {
                    builder.type = jsonObject.optInt(key);
                    break;
                }
                case "23": {
                    builder.name = jsonObject.optString(key);
                    break;
                }
                case "24": {
                    builder.target = jsonObject.optString(key);
                    break;
                }
                case "25": {
                    parseEventBindings(jsonObject.optJSONObject(key), builder);
                    break;
                }
            }
        }
        return builder.build();
    }

    /**
     * Reads the action's type, name and, under key "64", a nested object of expressions and plain
     * JSON; other keys are ignored.
     */
    private ActionData parseAction(JSONObject jsonObject) {
        ActionData.AnimationBuilder builder = new ActionData.AnimationBuilder();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            switch (key) {
                case "62": {
                    builder.type = jsonObject.optInt(key);
                    break;
                }
                case "63": {
                    builder.name = jsonObject.optString(key);
                    break;
                }
                case "64": {
                    parseActionBindings(jsonObject.optJSONObject(key), builder);
                    break;
                }
            }
        }
        return builder.build();
    }

    public ElementData parse(String definition) {
        // Input shorter than 9 characters is rejected before parsing and leaves errorCode from the
        // previous call.
        if (definition == null || definition.length() < 9) {
            return null;
        }
        final JSONObject templateObject;
        try {
            templateObject = new JSONObject(definition);
        } catch (JSONException e) {
            errorCode = 100;
            GDTLogger.error("parse template error", e);
            return null;
        }
        // Preset so that an empty object, which is never handed to parseTemplateObject, still
        // leaves a distinct code.
        errorCode = 101;
        return templateObject.length() > 0 ? parseTemplateObject(templateObject) : null;
    }


}
