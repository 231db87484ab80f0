/*
 * Holds one parsed animation style as immutable values. TemplateParser sets StyleBuilder's public
 * fields, and build copies them into the final fields.
 */
package com.qq.e.dl.template;

import org.json.JSONArray;

/**
 * One parsed animation style of an element: the animation's name and id, its items and frames,
 * and its timing.
 */
public class StyleData {
    /**
     * A style the parser leaves unnamed keeps this name.
     */
    public static final String DEFAULT_NAME = "";

    public final String name;
    public final int id;
    public final JSONArray params;
    public final int loopCount;
    public final int duration;
    public final int delay;
    public final int repeat;
    public final int repeatMode;
    public final int startOffset;
    public final JSONArray frames;

    private StyleData(StyleBuilder builder) {
        name = builder.name;
        id = builder.id;
        // The builder's items become params here.
        params = builder.items;
        loopCount = builder.loopCount;
        duration = builder.duration;
        delay = builder.delay;
        repeat = builder.repeat;
        repeatMode = builder.repeatMode;
        startOffset = builder.startOffset;
        frames = builder.frames;
    }

    /** Filled by TemplateParser field by field. */
    public static class StyleBuilder {
        public String name = DEFAULT_NAME;
        /**
         * Any int field the parser never sets stays 0.
         */
        public int id;
        public JSONArray items;
        public int loopCount;
        public int duration;
        public int delay;
        public int repeat;
        public int repeatMode;
        public int startOffset;
        public JSONArray frames;

        public StyleData build() {
            return new StyleData(this);
        }
    }
}
