/*
 * Reads a value from a JSON object by a path like a.b[2].c. The path is split into segments once
 * at construction; fetch walks them from the root and, if that yields null, retries through the
 * globally registered PathResolver.
 */
package com.qq.e.dl.expression;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class JsonPathValue extends JsonValue {

  @Nullable
  private final List<PathSegment> segments;

  JsonPathValue(String path) {
    segments = parse(path);
  }

  @Nullable
  private List<PathSegment> parse(String path) {
    // Splitting on '.' and '[' turns "b[2]" into "b" and "2]", where the trailing ']' marks an
    // index. An empty token, as in "a..b", or a non-numeric index makes segments null, so fetch
    // always returns null.
    final String[] tokens = path.split("\\.|\\[");
    if (tokens == null || tokens.length <= 0) {
      return null;
    }
    List<PathSegment> result = new ArrayList<>(tokens.length);
    for (String token : tokens) {
      if (TextUtils.isEmpty(token)) {
        return null;
      }
      if (token.endsWith("]")) {
        try {
          final int index = Integer.parseInt(token.substring(0, token.length() - 1));
          result.add(new PathSegment(index));
        } catch (NumberFormatException e) {
          return null;
        }
      } else {
        result.add(new PathSegment(token));
      }
    }
    return result;
  }

  private Object resolve(JSONObject jsonObject) {
    Object o = jsonObject;
    for (int i = 0; i < segments.size(); ) {
      o = segments.get(i++).select(o);
      if (i >= segments.size() || o == null) {
        break;
      }
    }
    return o;
  }

  @Override
  public Evaluable asValue() {
    return this;
  }

  @Override
  @Nullable
  Object fetch(JSONObject jsonObject) {
    if (jsonObject == null || jsonObject.length() <= 0 || segments == null || segments.size() <= 0) {
      return null;
    }
    Object o = resolve(jsonObject);
    if (o == null) {
      o = PathResolver.resolve(jsonObject, segments);
    }
    return o;
  }
}
