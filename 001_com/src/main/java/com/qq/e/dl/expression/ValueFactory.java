/*
 * Turns raw JSON values into Evaluable objects and memoizes them in one static map keyed by the
 * raw value. Strings are first parsed as expressions, ${path} giving a JsonPathValue and
 * ;{cond?a:b} a ConditionalValue, with nesting tracked by a small stack machine; everything else
 * becomes a ConstantValue. No code here removes cache entries.
 */
package com.qq.e.dl.expression;

import androidx.annotation.Nullable;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class ValueFactory {

  private static final Map<Object, Evaluable> CACHE = new HashMap<>(20);

  @Nullable
  private static JsonPathValue parsePath(String path) {
    if (path == null) {
      return null;
    }
    // Kept under the "${path}" text, so a plain string equal to the path stays a constant.
    String key = "${" + path + "}";
    Evaluable value = CACHE.get(key);
    if (value instanceof JsonPathValue) {
      return (JsonPathValue) value;
    }
    value = new JsonPathValue(path);
    CACHE.put(key, value);
    return (JsonPathValue) value;
  }

  public static Evaluable create(Object obj) {
    if (JSONObject.NULL.equals(obj)) {
      return null;
    }
    Evaluable value = CACHE.get(obj);
    if (value != null) {
      // Cached entries are handed out through asValue.
      return value.asValue();
    }
    if (obj instanceof String) {
      value = parseExpression((String) obj);
    }
    // 不是字符串，或者是字符串但不是表达式
    if (value == null) {
      value = new ConstantValue(obj);
    }
    CACHE.put(obj, value);
    return value;
  }

  /**
   * Yields only dynamic values: a string cached as a constant, or one that is not an expression,
   * gives null, and failed parses are not cached so a later create can still store the constant.
   */
  public static JsonValue createJsonValue(Object obj) {
    if (!(obj instanceof String)) {
      return null;
    }
    final Object cached = CACHE.get(obj);
    if (cached instanceof JsonValue) {
      return (JsonValue) cached;
    }
    if (cached != null) {
      return null;
    }
    Evaluable result = parseExpression((String) obj);
    if (result != null) {
      CACHE.put(obj, result);
    }
    return (JsonValue) result;
  }

  // 解析 ${path} 路径表达式与 ;{${cond}?a:b} 条件表达式，不是表达式时返回 null
  private static Evaluable parseExpression(String expression) {
    if (expression == null) {
      return null;
    }
    int len = expression.length();
    if (len < 4) {
      return null;
    }
    // pre holds a '$' or ';' awaiting its '{'; mode is the kind of the innermost open brace while
    // outer kinds wait in modeStack; start marks where the current path or literal begins; stack
    // holds finished operands, newest first.
    Character pre = null;
    Character mode = null;
    Deque<Character> modeStack = new LinkedList<>();
    Integer start = null;
    Deque<Evaluable> stack = new LinkedList<>();
    for (int i = 0; i < len; i++) {
      char c = expression.charAt(i);
      switch (c) {
        case '$':
        case ';': {
          pre = c;
          break;
        }
        case ':': {
          // ':' closes the true branch; an empty one is pushed as null, so ConditionalValue
          // returns the condition itself.
          if (mode == null || mode != ';') {
            return null;
          }
          if (start != null) {
            stack.offerFirst(start == i ? null : createConstant(expression.substring(start, i)));
          }
          start = i + 1;
          break;
        }
        case '?': {
          // '?' is only valid right after a closing '}', so the condition must be a braced
          // expression and ;{a?b:c} fails.
          if (start != null || mode == null || mode != ';') {
            return null;
          }
          start = i + 1;
          break;
        }
        case '{': {
          if (pre == null) {
            return null;
          }
          start = i + 1;
          if (mode != null) {
            modeStack.offerFirst(mode);
          }
          mode = pre;
          pre = null;
          break;
        }
        case '}': {
          if (mode == null) {
            return null;
          }
          if ('$' == mode) {
            if (start == null || start == i) {
              return null;
            }
            stack.offerFirst(parsePath(expression.substring(start, i)));
          } else if (';' == mode) {
            if (start != null) {
              if (start == i) {
                return null;
              }
              stack.offerFirst(createConstant(expression.substring(start, i)));
            }
            // For ;{${x}?a:b} the pops give b, a and then the path for x.
            Evaluable falseValue = stack.pollFirst();
            Evaluable trueValue = stack.pollFirst();
            Evaluable condition = stack.pollFirst();
            if (condition == null || falseValue == null) {
              return null;
            }
            stack.offerFirst(new ConditionalValue(condition, trueValue, falseValue));
          }
          mode = modeStack.pollFirst();
          start = null;
          break;
        }
        default: {
          pre = null;
        }
      }
    }
    // Success needs no saved outer mode and exactly one operand; "${a}${b}" leaves two and yields
    // null.
    return modeStack.isEmpty() && stack.size() == 1 ? stack.pollFirst() : null;
  }

  /**
   * String and number constants are shared through the cache; booleans, arrays and objects get a
   * new instance each call, and JSON null an EmptyValue.
   */
  public static ConstantValue createConstant(Object obj) {
    if (JSONObject.NULL.equals(obj)) {
      return new EmptyValue();
    }
    if (obj instanceof String || obj instanceof Number) {
      final Evaluable cached = CACHE.get(obj);
      if (cached instanceof ConstantValue) {
        return (ConstantValue) cached;
      }
      ConstantValue val = new ConstantValue(obj);
      CACHE.put(obj, val);
      return val;
    }
    return new ConstantValue(obj);
  }
}
