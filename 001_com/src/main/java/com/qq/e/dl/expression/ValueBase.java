/*
 * Shared conversions for Evaluable values; each returns null, or a zero dimension, rather than
 * throwing on unreadable input.
 */
package com.qq.e.dl.expression;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

abstract class ValueBase implements Evaluable {

  @Nullable
  protected Float toFloat(Object value) {
    if (value instanceof Float) {
      return (Float) value;
    }
    if (value instanceof Number) {
      return ((Number) value).floatValue();
    }
    if (value instanceof String) {
      try {
        return Float.parseFloat((String) value);
      } catch (NumberFormatException ignored) {
      }
    }
    return null;
  }

  /**
   * Strings are parsed as doubles and truncated toward zero, so "3.9" gives 3 and "-3.9" gives -3.
   */
  @Nullable
  protected Integer toInteger(Object value) {
    if (value instanceof Integer) {
      return (Integer) value;
    }
    if (value instanceof Number) {
      return ((Number) value).intValue();
    }
    if (value instanceof String) {
      try {
        return (int) Double.parseDouble((String) value);
      } catch (NumberFormatException ignored) {
      }
    }
    return null;
  }

  /**
   * Never null: a null value becomes a zero dimension.
   */
  @NonNull
  public DimensionValue toDimension(Object value) {
    return value == null ? new DimensionValue(0) : new DimensionValue(value);
  }

  /**
   * Keeps null as null instead of the text "null".
   */
  protected String toStr(Object value) {
    return value instanceof String ? (String) value : value == null ? null : String.valueOf(value);
  }

}
