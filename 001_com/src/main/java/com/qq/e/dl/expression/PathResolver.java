/*
 * Holds one process-wide fallback for path lookups that JsonPathValue could not resolve itself;
 * until setResolver is called resolve returns null, and a later call replaces the hook.
 */
package com.qq.e.dl.expression;

import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONObject;

public class PathResolver {

  private static Resolver resolver;

  @Nullable
  static Object resolve(JSONObject json, List<PathSegment> segments) {
    return resolver == null ? null : resolver.resolve(json, segments);
  }

  public static void setResolver(Resolver resolver) {
    PathResolver.resolver = resolver;
  }

  public interface Resolver {

    Object resolve(JSONObject json, List<PathSegment> path);
  }
}
