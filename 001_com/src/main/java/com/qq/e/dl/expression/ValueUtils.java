/*
 * Converts styling attributes held in Evaluable values, such as colors, edge sizes, borders,
 * alignment bits, scale and size, into Android-ready values. applyColor and parseColor share one
 * static color map keyed by the color text. Sizes go through DimensionValue.toPixels, so they
 * follow the current screen.
 */
package com.qq.e.dl.expression;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.e.comm.plugin.util.GDTLogger;
import com.qq.e.dl.DLContext;
import com.qq.e.dl.util.ColorResolver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ValueUtils {

  private static final String TAG = "l";

  /**
   * Bit i of an alignment value selects entry i, so this order is the bit layout.
   */
  private static final int[] ALIGN_FLAGS = {
      Gravity.TOP,
      Gravity.BOTTOM,
      Gravity.LEFT,
      Gravity.RIGHT,
      Gravity.CENTER_VERTICAL,
      Gravity.CENTER_HORIZONTAL
  };

  private static final int FLAG_COUNT = ALIGN_FLAGS.length;

  private static final Map<String, Integer> COLOR_CACHE = new HashMap<>();

  /**
   * Reports 0 for empty text, a failed parse, or non-'#' text without a context. '#' text is
   * parsed and cached here; other text goes to ColorResolver, whose result is not cached.
   */
  public static void applyColor(
      @NonNull Evaluable value,
      @Nullable DLContext context,
      @NonNull ValueUtils.IntCallback callback
  ) {
    final String text = value.toString();
    if (TextUtils.isEmpty(text)) {
      callback.onResult(0);
      return;
    }
    Integer i = COLOR_CACHE.get(text);
    if (i != null) {
      callback.onResult(i);
      return;
    }
    if ('#' == text.charAt(0)) {
      try {
        i = Color.parseColor(text);
      } catch (Exception e) {
        GDTLogger.log(TAG, e.getMessage());
        i = null;
      } finally {
        if (i != null) {
          COLOR_CACHE.put(text, i);
          callback.onResult(i);
        } else {
          callback.onResult(0);
        }
      }
    } else if (context == null) {
      callback.onResult(0);
    } else {
      ColorResolver.resolve(context, text, new ColorResolver.Callback() {
        @Override
        public void onColor(int c) {
          callback.onResult(c);
        }
      });
    }
  }


  @Nullable
  public static int[] parseEdges(@NonNull Evaluable json) {
    int[] radius = new int[4];
    boolean changed = false;
    if (json.getRaw() instanceof JSONArray) {
      final JSONArray ar = (JSONArray) json.getRaw();
      int len = Math.min(4, ar.length());
      for (int i = 0; i < len; i++) {
        final Evaluable av = ValueFactory.createConstant(ar.opt(i));
        final int edge = av.getInt();
        if (edge > 0) {
          changed = true;
          radius[i] = edge;
        }
      }
    } else {
      int edge = json.getInt();
      if (edge > 0) {
        changed = true;
        radius[0] = edge;
        radius[1] = edge;
        radius[2] = edge;
        radius[3] = edge;
      }
    }
    return changed ? radius : null;
  }


  /**
   * Accepts any text Color.parseColor knows, including names, and lets its
   * IllegalArgumentException escape for unknown text; empty text gives 0.
   */
  public static int parseColor(@NonNull Evaluable color) {
    Integer i;
    final String str = color.toString();
    if (TextUtils.isEmpty(str)) {
      i = null;
    } else if (COLOR_CACHE.size() <= 0) {
      i = Color.parseColor(str);
      COLOR_CACHE.put(str, i);
    } else {
      i = COLOR_CACHE.get(str);
      if (i == null) {
        i = Color.parseColor(str);
        COLOR_CACHE.put(str, i);
      }
    }
    return i == null ? 0 : i;
  }

  /**
   * Expects [colors, width, dashes, gaps] with at least two colors and returns int[] colors, the
   * Integer width, and float[] dash and dashGap, each possibly null.
   */
  public static Object[] parseBorder(@NonNull Evaluable value) {
    Object obj = value.getRaw();
    if (!(obj instanceof JSONArray)) {
      return null;
    }

    JSONArray array = (JSONArray) obj;
    if (array.length() < 2) {
      return null;
    }

    JSONArray colorArray = array.optJSONArray(0);
    if (colorArray == null) {
      return null;
    }

    int len = colorArray.length();
    if (len < 2) {
      return null;
    }

    int[] colors = new int[len];
    for (int i = 0; i < len; i++) {
      Object color = colorArray.opt(i);
      if (color == null) {
        return null;
      }
      Evaluable colorValue = ValueFactory.createConstant(color);
      colors[i] = parseColor(colorValue);
    }

    // A missing width reads as 0.
    int width = array.optInt(1);
    JSONArray dashesArray = array.optJSONArray(2);
    len = 0;

    if (dashesArray != null) {
      len = dashesArray.length();
    }

    float[] dash = null;
    // Dash lengths are kept only when there is one per color.
    if (len != 0 && len == colors.length) {
      dash = new float[len];
    }
    if (dash != null) {
      for (int i = 0; i < len; i++) {
        dash[i] = (float) dashesArray.optDouble(i);
      }
    }

    JSONArray dashGapArray = array.optJSONArray(3);
    float[] dashGap = null;
    if (dashGapArray != null) {
      len = dashGapArray.length();
      if (len >= 0) {
        dashGap = new float[len];
        for (int i = 0; i < len; i++) {
          dashGap[i] = (float) dashGapArray.optDouble(i);
        }
      }
    }

    return new Object[] {
        colors, width, dash, dashGap
    };
  }

  public static int parseAlignment(@NonNull Evaluable value) {
    int flag = 0;
    // For example 5, binary 101, sets bits 0 and 2 and gives TOP | LEFT; bits past the sixth are
    // ignored.
    int current = value.getInteger();
    for (int i = 0; current > 0 && i < FLAG_COUNT; i++, current >>= 1) {
      if ((current & 1) > 0) {
        flag |= ALIGN_FLAGS[i];
      }
    }
    return flag;
  }

  /**
   * An array gives x and y, each 1 when missing, so [2] gives (2, 1); an empty array gives null;
   * any other value is one factor for both axes.
   */
  public static Pair<Float, Float> parseScale(Evaluable value) {
    Object o = value.getRaw();
    Pair<Float, Float> pair;
    if (o instanceof JSONArray) {
      JSONArray ar = (JSONArray) o;
      if (ar.length() == 0) {
        pair = null;
      } else {
        float x = (float) ar.optDouble(0, 1);
        float y = (float) ar.optDouble(1, 1);
        pair = new Pair<>(x, y);
      }
    } else {
      float scale = value.getFloat();
      pair = new Pair<>(scale, scale);
    }
    return pair;
  }

  /**
   * Array entries are read with optDouble and converted as dp numbers; any other value keeps its
   * own unit and serves as both width and height; an empty array gives null.
   */
  public static Pair<Float, Float> parseSize(Evaluable value) {
    Object o = value.getRaw();
    Pair<Float, Float> pair;
    if (o instanceof JSONArray) {
      JSONArray ar = (JSONArray) o;
      if (ar.length() == 0) {
        pair = null;
      } else {
        float width = ValueFactory.createConstant(ar.optDouble(0)).getDimension().toPixels();
        float height = ValueFactory.createConstant(ar.optDouble(1)).getDimension().toPixels();
        pair = new Pair<>(width, height);
      }
    } else {
      Float size = (float) value.getDimension().toPixels();
      pair = new Pair<>(size, size);
    }
    return pair;
  }

  public interface IntCallback {

    void onResult(@ColorInt int color);
  }
}
