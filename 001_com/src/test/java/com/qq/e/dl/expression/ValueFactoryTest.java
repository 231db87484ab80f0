/*
 * Checks how ValueFactory turns template text into Evaluable values and how ValueUtils parses
 * those values, on a 400dp by 600dp xhdpi screen set by the Config qualifiers. Text in the ${...}
 * form is read as a path into a data JSONObject. The ;{cond?a:b} form picks a branch by its
 * condition. Other text, and any expression that is malformed, becomes a ConstantValue. Dimension
 * suffixes are checked against the screen metrics in SCREEN, and constants from createConstant
 * feed the colour, edge, border, alignment and size parsers. One case swaps the global
 * PathResolver and restores it in a finally block.
 */
package com.qq.e.dl.expression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.qq.e.dl.DLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Values and expressions read against data JSON, dimensions and ValueUtils' parsing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h600dp-port-xhdpi")
public class ValueFactoryTest {

  /**
   * Read once for the class; the expected pixels for the b and c suffixes are computed from its
   * width and height.
   */
  private static final DisplayMetrics SCREEN = Resources.getSystem().getDisplayMetrics();

  @Test
  public void pathsConditionalsAndConstantsReadAgainstData() throws Exception {
    // The record holds a nested array, a boolean, an empty string, a zero and a numeric string, so
    // each branch rule has something to read.
    JSONObject data = new JSONObject(
        "{\"a\":{\"b\":[1,2,\"30d\"]},\"flag\":true,\"empty\":\"\",\"zero\":0,\"w\":\"12\"}");
    // The path walks key a, then key b, then index 2, reaching the string "30d"; getRaw returns it
    // unchanged and getInt parses it to 30.
    Evaluable path = ValueFactory.create("${a.b[2]}");
    assertTrue(path instanceof JsonValue);
    assertEquals("30d", path.getRaw(data));
    assertEquals(30, path.getInt(data));
    assertEquals(2, ValueFactory.create("${a.b[1]}").getInteger(data));
    assertEquals(2f, ValueFactory.createJsonValue("${a.b[1]}").getFloat(data), 0f);
    // The string "12" is read as 24, twice the number, which is the density of this xhdpi screen;
    // a "d" suffix, as in "30d", keeps the number as given.
    assertEquals(24, ValueFactory.create("${w}").getInt(data));
    // Index 9 is past the end of the three-element array, so the value is null and no exception is
    // thrown.
    assertNull(ValueFactory.create("${a.b[9]}").getRaw(data));

    assertEquals("yes", ValueFactory.create(";{${flag}?yes:no}").getRaw(data));
    // An empty string counts as false, so the false branch is taken.
    assertEquals("no", ValueFactory.create(";{${empty}?yes:no}").getRaw(data));
    // A key absent from the data also counts as false.
    Evaluable fallback = ValueFactory.create(";{${missing}?yes:no}");
    assertEquals("no", fallback.getRaw(data));
    // Evaluated again, as for the next record, the missing condition still gives the false branch.
    assertEquals("no", fallback.getRaw(data));
    // Numbers, 0 included, are not empty; without a true branch the condition is the result.
    assertEquals("yes", ValueFactory.create(";{${zero}?yes:no}").getRaw(data));
    // With no true branch, the condition's own Boolean is returned, not a string.
    assertEquals(true, ValueFactory.create(";{${flag}?:no}").getRaw(data));
    // A branch may itself be a path; here the false branch resolves to the number at a.b[0], which
    // is 1.
    assertEquals(1, ValueFactory.create(";{${empty}?yes:${a.b[0]}}").getInteger(data));

    // Text with neither ${ nor ;{ is kept as a constant, and toString gives back the text.
    Evaluable constant = ValueFactory.create("plain text");
    assertTrue(constant instanceof ConstantValue);
    assertEquals("plain text", constant.toString());
    // A plain string equal to an earlier path's text stays a constant.
    assertEquals("a.b[2]", ValueFactory.create("a.b[2]").getRaw(data));
    // Unlike create, createJsonValue does not fall back to a constant; it returns null for text
    // that is not a path.
    assertNull(ValueFactory.createJsonValue("plain text"));
    assertNull(ValueFactory.create(JSONObject.NULL));
    // A bare number is scaled like "12" above: 5 becomes 10.
    assertEquals(10, ValueFactory.createConstant(5).getInt());

    // The resolver is global; the lambda receives the JSON and the parsed segments, and here it
    // answers the first segment's key plus "!".
    PathResolver.setResolver((json, segments) -> segments.get(0).getKey() + "!");
    try {
      // "nope" has no value in the data, so the resolver's answer "nope!" is returned.
      assertEquals("nope!", ValueFactory.create("${nope}").getRaw(data));
      // A path that the data can answer still gives the data's 1, not the resolver's "a!".
      assertEquals(1, ValueFactory.create("${a.b[0]}").getRaw(data));
    } finally {
      // Reset in finally so that a failed assertion cannot leave the lambda active for other
      // tests.
      PathResolver.setResolver(null);
    }
  }

  @Test
  public void rejectsMalformedExpressions() {
    // Each string is an incomplete or mixed form: an empty path, text before a path, an unclosed
    // brace, an empty false branch, or a ? outside ;{. Each must fall back to a constant rather
    // than throw, and the message names the string that failed.
    for (String text : new String[] {"${}", "a:b${x}", "${a", ";{${c}?x:}", "x?${a}"}) {
      assertTrue(text, ValueFactory.create(text) instanceof ConstantValue);
    }
  }

  @Test
  public void dimensionUnits() {
    assertEquals(7, ValueFactory.createConstant("7d").getInt());
    // 25b is a quarter of the screen width and 50c is half its height, so b and c act as
    // percentages of those.
    assertEquals(SCREEN.widthPixels / 4, ValueFactory.createConstant("25b").getInt());
    assertEquals(SCREEN.heightPixels / 2, ValueFactory.createConstant("50c").getInt());
    assertEquals(14, ValueFactory.createConstant("7a").getInt());
    // The e unit is a percentage of a size given later, so on its own it converts to 0 pixels.
    DimensionValue ofWidth = ValueFactory.createConstant("50e").getDimension();
    assertEquals(0, ofWidth.toPixels());
    // 50% of the first size, 201, is 100.5, which is expected as 101; the f unit in the next line
    // takes the second size, and 50% of 400 is 200.
    assertEquals(101, ofWidth.resolve(201, 400));
    assertEquals(200, ValueFactory.createConstant("50f").getDimension().resolve(201, 400));
    // Text that cannot be parsed as a dimension reads as 0.
    assertEquals(0, ValueFactory.createConstant("x").getInt());
  }

  @Test
  public void colours() {
    // The DLContext gives access to resources, so that colour names such as android:color/white
    // can be looked up.
    DLContext context = new DLContext(RuntimeEnvironment.getApplication());
    int[] got = new int[3];
    ValueUtils.applyColor(ValueFactory.createConstant("#ff0000"), null, c -> got[0] = c);
    ValueUtils.applyColor(ValueFactory.createConstant("android:color/white"), context, c -> got[1] = c);
    // Preset to -1 so that the expected 0 proves the callback ran for the unknown name rather than
    // being skipped.
    got[2] = -1;
    ValueUtils.applyColor(ValueFactory.createConstant("no_such_colour"), context, c -> got[2] = c);
    assertArrayEquals(new int[] {Color.RED, Color.WHITE, 0}, got);
    // An invalid hex string still calls the callback, with 0.
    ValueUtils.applyColor(ValueFactory.createConstant("#zz"), null, c -> got[0] = c);
    assertEquals(0, got[0]);
    assertEquals(Color.BLUE, ValueUtils.parseColor(ValueFactory.createConstant("#0000ff")));
  }

  @Test
  public void edgesBordersAlignmentScaleAndSize() throws Exception {
    // A single number applies to all four edges, scaled from 4 to 8.
    assertArrayEquals(new int[] {8, 8, 8, 8}, ValueUtils.parseEdges(ValueFactory.createConstant(4)));
    // The array is taken in order: "2d" stays 2, -1 is clamped to 0, "3d" stays 3, and the fifth
    // element 9 is ignored.
    assertArrayEquals(new int[] {2, 0, 0, 3},
        ValueUtils.parseEdges(ValueFactory.createConstant(new JSONArray("[\"2d\",0,-1,\"3d\",9]"))));
    // All-zero edges give null instead of an array.
    assertNull(ValueUtils.parseEdges(ValueFactory.createConstant(0)));

    // The parsed border comes back as an Object array: int colours first, then the width as given,
    // then two float arrays.
    Object[] border = ValueUtils.parseBorder(ValueFactory.createConstant(
        new JSONArray("[[\"#ff0000\",\"#00ff00\"],2,[4,5],[1]]")));
    assertArrayEquals(new int[] {Color.RED, Color.GREEN}, (int[]) border[0]);
    assertEquals(2, border[1]);
    assertArrayEquals(new float[] {4, 5}, (float[]) border[2], 0f);
    assertArrayEquals(new float[] {1}, (float[]) border[3], 0f);
    // Dashes count only with one per colour; one colour is no gradient.
    assertNull(ValueUtils.parseBorder(ValueFactory.createConstant(
        new JSONArray("[[\"#ff0000\",\"#00ff00\"],2,[4]]")))[2]);
    assertNull(ValueUtils.parseBorder(ValueFactory.createConstant(new JSONArray("[[\"#ff0000\"],2]"))));

    assertEquals(Gravity.TOP | Gravity.LEFT, ValueUtils.parseAlignment(ValueFactory.createConstant(5)));
    assertEquals(Gravity.CENTER, ValueUtils.parseAlignment(ValueFactory.createConstant(48 + 64)));
    assertEquals(Float.valueOf(1f), ValueUtils.parseScale(ValueFactory.createConstant(new JSONArray("[2]"))).second);
    // The size's second entry, 10, is scaled to 20, just as bare numbers are above.
    assertEquals(Float.valueOf(20f), ValueUtils.parseSize(ValueFactory.createConstant(new JSONArray("[5,10]"))).second);
  }
}
