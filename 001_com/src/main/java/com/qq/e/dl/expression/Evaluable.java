package com.qq.e.dl.expression;

import org.json.JSONObject;

/**
 * A template value that is read against the data JSON (only the first object counts): as the raw
 * value, an integer, a float, pixels or a dimension.
 */
public interface Evaluable {

  /**
   * Only the first JSON object counts; the rest are ignored.
   */
  Object getRaw(JSONObject... json);

  /** The value as a dimension converted to pixels. */
  int getInt(JSONObject... json);

  /**
   * Plain integer, with no dimension conversion, unlike getInt.
   */
  int getInteger(JSONObject... json);

  float getFloat(JSONObject... json);

  /**
   * The value as a dimension before any conversion to pixels.
   */
  DimensionValue getDimension(JSONObject... json);

  /** The instance a caller should keep: the value itself, or a copy for values with state. */
  Evaluable asValue();

  @Override
  String toString();
}
