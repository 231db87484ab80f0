/*
 * Wraps a fixed value and converts it on demand to int, float, dimension or text, caching each
 * conversion on first use, so the JSON arguments are ignored. getInt reads the value as a
 * dimension in pixels, while getInteger reads it as a plain number.
 */
package com.qq.e.dl.expression;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class ConstantValue extends ValueBase {

  private final Object value;

  private String strCache;

  private Float floatCache;

  private DimensionValue dimCache;

  private Integer intCache;

  ConstantValue(Object value) {
    this.value = value;
  }

  @Override
  public int getInt(JSONObject... json) {
    final DimensionValue dimension = getDimension();
    return dimension == null ? 0 : dimension.toPixels();
  }

  @Override
  public int getInteger(JSONObject... json) {
    // A failed conversion is cached as 0, so text like "abc" is parsed only once; getFloat does
    // the same.
    if (intCache == null) {
      Integer integer = toInteger(value);
      intCache = integer == null ? 0 : integer;
    }
    return intCache;
  }

  @Override
  public Evaluable asValue() {
    return this;
  }

  @Override
  public Object getRaw(JSONObject... jsonObject) {
    return value;
  }

  @Override
  public float getFloat(JSONObject... json) {
    if (floatCache == null) {
      Float f = toFloat(value);
      floatCache = f == null ? 0 : f;
    }
    return floatCache;
  }

  @Override
  public DimensionValue getDimension(JSONObject... json) {
    if (dimCache == null) {
      dimCache = toDimension(value);
    }
    return dimCache;
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    // Compares content: Integer and Long pairs compare as longs, other number pairs as doubles so
    // 1 equals 1.0f, and anything else by string form, so the String "1" equals the Integer 1.
    if (this == obj) {
      return true;
    }
    // A null constant equals only null or another null constant.
    if (value == null) {
      return obj == null || (obj instanceof ConstantValue && ((ConstantValue) obj).getRaw() == null);
    }
    if (obj instanceof ConstantValue) {
      Object objVal = ((ConstantValue) obj).getRaw();
      if (objVal == null) {
        return false;
      }
      if (objVal == value) {
        return true;
      }
      if (value instanceof Number && objVal instanceof Number) {
        if ((value instanceof Integer || value instanceof Long)
            && (objVal instanceof Integer || objVal instanceof Long)) {
          return ((Number) value).longValue() == ((Number) objVal).longValue();
        }
        return ((Number) value).doubleValue() == ((Number) objVal).doubleValue();
      }
      return toString().equals(obj.toString());
    }
    return false;
  }

  @Override
  public String toString() {
    if (strCache == null) {
      strCache = toStr(value);
    }
    return strCache;
  }
}
