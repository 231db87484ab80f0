/*
 * One step of a parsed path, either an object key or an array index, with key null for an index
 * and index -1 for a key.
 */
package com.qq.e.dl.expression;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PathSegment {

  private final String key;

  private final int index;

  PathSegment(int index) {
    this.key = null;
    this.index = index;
  }

  PathSegment(String key) {
    this.key = key;
    this.index = -1;
  }

  Object select(Object target) {
    if (target == null) {
      return null;
    }
    // A key step on an array or an index step on an object yields null, ending the walk.
    if (target instanceof JSONArray) {
      if (index >= 0) {
        return ((JSONArray) target).opt(index);
      }
    }
    if (target instanceof JSONObject) {
      return TextUtils.isEmpty(key) ? null : ((JSONObject) target).opt(key);
    }
    return null;
  }

  public String getKey() {
    return key;
  }
}
