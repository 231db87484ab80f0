/*
 * Chooses between two sub-expressions by testing a condition against the same JSON object,
 * evaluating the condition first and then only the chosen branch. JSON null, false, and an empty
 * string, collection, map or JSON array select the false branch; anything else, including the
 * number 0, selects the true branch.
 */
package com.qq.e.dl.expression;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConditionalValue extends JsonValue {

  private final Evaluable condition;

  private final Evaluable trueValue;

  private final Evaluable falseValue;

  ConditionalValue(Evaluable condition, Evaluable trueValue, Evaluable falseValue) {
    this.condition = condition;
    this.trueValue = trueValue;
    this.falseValue = falseValue;
  }

  private boolean isEmptyValue(Object value) {
    if (value instanceof Boolean) {
      return !((Boolean) value);
    }
    if (value instanceof String) {
      return ((String) value).length() == 0;
    }
    if (value instanceof Collection) {
      return ((Collection) value).isEmpty();
    }
    if (value instanceof Map) {
      return ((Map) value).isEmpty();
    }
    if (value instanceof JSONArray) {
      return ((JSONArray) value).length() == 0;
    }
    return false;
  }

  @Override
  public Evaluable asValue() {
    // Holds no state between evaluations, so one instance serves every caller.
    return this;
  }

  @Override
  Object fetch(JSONObject jsonObject) {
    Object cond = condition.getRaw(jsonObject);
    Object o;
    if (JSONObject.NULL.equals(cond) || isEmptyValue(cond)) {
      o = falseValue.getRaw(jsonObject);
    } else {
      // With no true branch, as parsed from ;{${a}?:b}, a truthy condition is returned itself,
      // giving an "a or else b" fallback.
      o = trueValue == null ? cond : trueValue.getRaw(jsonObject);
    }
    return o;
  }
}
