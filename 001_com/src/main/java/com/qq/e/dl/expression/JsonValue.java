/*
 * Base for values looked up in a JSON object supplied at call time: each accessor uses only the
 * first argument, passes it to fetch, and converts the result, falling back to 0 or a zero
 * dimension when no object is given, nothing is found or conversion fails. getInt is the value
 * read as a dimension in pixels.
 */
package com.qq.e.dl.expression;

import org.json.JSONObject;

public abstract class JsonValue extends ValueBase {

  @Override
  public int getInt(JSONObject... jsonObject) {
    final DimensionValue dimension = getDimension(jsonObject);
    return dimension == null ? 0 : dimension.toPixels();
  }

  @Override
  public int getInteger(JSONObject... json) {
    int value = 0;
    if (json != null && json.length > 0) {
      final JSONObject jsonObject = json[0];
      Object raw = fetch(jsonObject);
      if (raw != null) {
        Integer integer = toInteger(raw);
        if (integer != null) {
          value = integer;
        }
      }
    }
    return value;
  }

  @Override
  public Object getRaw(JSONObject... jsonObject) {
    return jsonObject != null && jsonObject.length > 0 ? fetch(jsonObject[0]) : null;
  }

  @Override
  public float getFloat(JSONObject... json) {
    if (json != null && json.length > 0) {
      JSONObject jsonObject = json[0];
      Object obj = fetch(jsonObject);
      if (obj != null) {
        Float f = toFloat(obj);
        if (f != null) {
          return f;
        }
      }
    }
    return 0;
  }

  @Override
  public DimensionValue getDimension(JSONObject... json) {
    if (json != null && json.length > 0) {
      JSONObject jsonObject = json[0];
      Object value = fetch(jsonObject);
      if (value != null) {
        DimensionValue dimension = super.toDimension(value);
        if (dimension != null) {
          return dimension;
        }
      }
    }

    return new DimensionValue(0);
  }

  abstract Object fetch(JSONObject json);

  /**
   * The text depends on a JSON object that toString cannot receive, so it is null; applyColor then
   * reports 0.
   */
  @Override
  public String toString() {
    return null;
  }
}
