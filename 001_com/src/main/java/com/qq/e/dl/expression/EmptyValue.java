/*
 * Represents a JSON null constant: each accessor returns zero, null or empty text without using
 * the parent's caches, and getDimension builds a fresh zero DimensionValue on every call.
 */
package com.qq.e.dl.expression;

import org.json.JSONObject;

class EmptyValue extends ConstantValue {

  EmptyValue() {
    super(null);
  }

  @Override
  public int getInt(JSONObject... json) {
    return 0;
  }

  @Override
  public int getInteger(JSONObject... json) {
    return 0;
  }

  @Override
  public Object getRaw(JSONObject... json) {
    return null;
  }

  @Override
  public float getFloat(JSONObject... json) {
    return 0F;
  }

  @Override
  public DimensionValue getDimension(JSONObject... json) {
    return new DimensionValue(0);
  }

  @Override
  public String toString() {
    return "";
  }
}
