/*
 * Parses a size such as 12, "50b" or "8d" into an amount and a one-letter unit, then converts it
 * to pixels. toPixels covers fixed and screen-relative units and caches its results; resolve adds
 * the two units that are percentages of sizes passed in by the caller, which toPixels maps to 0.
 */
package com.qq.e.dl.expression;

import com.qq.e.dl.util.ScreenUtils;

public class DimensionValue {

  private final float amount;

  // 单位：b/c 按屏幕尺寸百分比，d 为像素，e/f 按 resolve 传入尺寸的百分比，其余经 ScreenUtils.dpToPx 换算
  private final char unit;

  /**
   * Portrait result for 'b' and 'c', or the dp result for unit 0; cachedPxAlt keeps the landscape
   * result so rotation does not reuse a stale size.
   */
  private Integer cachedPx;

  private Integer cachedPxAlt;

  /**
   * "50b" gives amount 50 with unit 'b'; "1.5" has no letter suffix and gives unit 0; unparsable
   * text leaves amount 0, which makes every conversion return 0.
   */
  DimensionValue(Object value) {
    if (value instanceof Number) {
      amount = ((Number) value).floatValue();
      unit = 0;
      return;
    }
    if (!(value instanceof String)) {
      amount = 0;
      unit = 0;
      return;
    }
    final String text = (String) value;
    int len = text.length();
    if (len < 2) {
      amount = 0;
      unit = 0;
      return;
    }
    char c = text.charAt(len - 1);
    if (c < 'a' || c > 'f') {
      float amt = 0;
      try {
        amt = Float.parseFloat(text);
      } catch (Exception ignored) {
      }
      amount = amt;
      unit = 0;
      return;
    }
    unit = c;
    String amtStr = text.substring(0, len - 1);
    float amt = 0;
    try {
      amt = Float.parseFloat(amtStr);
    } catch (Exception ignored) {
    }
    amount = amt;
  }

  private int percentOf(int size) {
    // Rounds half up: 50 percent of 1081 is 540.5, and adding 0.5 then truncating gives 541.
    return size == 0 ? 0 : (int) (size * amount / 100 + 0.5);
  }

  /**
   * "25e" with primary 400 resolves to 100; every other unit ignores both sizes.
   */
  public int resolve(int primary, int secondary) {
    if (amount == 0) {
      return 0;
    }
    if (unit == 'e') {
      return percentOf(primary);
    }
    if (unit == 'f') {
      return percentOf(secondary);
    }
    return toPixels();
  }

  public boolean isWidthPercent() {
    return unit == 'e' || unit == 'b';
  }

  public boolean isPercentOfAxis() {
    return unit == 'f' || unit == 'e';
  }

  public float getValue() {
    return amount;
  }

  public int toPixels() {
    if (amount == 0) {
      return 0;
    }
    switch (unit) {
      case 'd': {
        return (int) amount;
      }
      case 'b': {
        if (ScreenUtils.isPortrait()) {
          if (cachedPx == null) {
            cachedPx = percentOf(ScreenUtils.getScreenWidth());
          }
          return cachedPx;
        }
        if (cachedPxAlt == null) {
          cachedPxAlt = percentOf(ScreenUtils.getScreenWidth());
        }
        return cachedPxAlt;
      }
      case 'c': {
        if (ScreenUtils.isPortrait()) {
          if (cachedPx == null) {
            cachedPx = percentOf(ScreenUtils.getScreenHeight());
          }
          return cachedPx;
        }
        if (cachedPxAlt == null) {
          cachedPxAlt = percentOf(ScreenUtils.getScreenHeight());
        }
        return cachedPxAlt;
      }
      case 'e':
      case 'f': {
        return 0;
      }
      default: {
        if (cachedPx == null) {
          cachedPx = ScreenUtils.dpToPx(amount);
        }
        return cachedPx;
      }
    }
  }
}
