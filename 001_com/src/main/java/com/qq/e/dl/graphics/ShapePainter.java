package com.qq.e.dl.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Clips and paints an element's box of width x height: rounded where corner radii are given
 * (top-left, top-right, bottom-right, bottom-left), else the plain rectangle. The stroke lies
 * inside the box and the fill inside the stroke; the clip is the whole box.
 */
public class ShapePainter {

    /**
     * Clips the whole box with inset 0, so strokeWidth is not used and the corner radii stay as
     * given.
     */
    public static void clip(Canvas canvas, int width, int height, int strokeWidth, int[] cornerRadii) {
        canvas.clipPath(roundRect(new RectF(0, 0, width, height), cornerRadii, 0));
    }

    /**
     * Insets by the full stroke width so the fill ends where the stroke's inner edge starts.
     */
    public static void fill(Canvas canvas, Paint paint, int width, int height, int strokeWidth, int[] cornerRadii) {
        draw(canvas, paint, width, height, strokeWidth, cornerRadii);
    }

    /**
     * A stroke is centred on its path, so insetting by half its width puts the outer edge on the
     * box. With width 100 and stroke 4, the path runs from 2 to 98 and the paint spans 0 to 100.
     */
    public static void stroke(Canvas canvas, Paint paint, int width, int height, int strokeWidth, int[] cornerRadii) {
        draw(canvas, paint, width, height, strokeWidth / 2f, cornerRadii);
    }

    private static void draw(Canvas canvas, Paint paint, int width, int height, float inset, int[] cornerRadii) {
        RectF box = new RectF(inset, inset, width - inset, height - inset);
        if (null == cornerRadii) {
            canvas.drawRect(box, paint);
        } else {
            // Radii need at least four entries, one per corner.
            canvas.drawPath(roundRect(box, cornerRadii, inset), paint);
        }
    }

    /** Corners inset into the box keep their centres, so their radii shrink by the inset. */
    private static Path roundRect(RectF box, int[] cornerRadii, float inset) {
        float[] radii = new float[8];
        for (int i = 0; i < 4; i++) {
            // Each corner gets equal x and y radii, never below 0. A radius of 10 becomes 8 for a
            // stroke of 4 and 6 for the fill.
            radii[2 * i] = radii[2 * i + 1] = Math.max(0f, cornerRadii[i] - inset);
        }
        Path path = new Path();
        path.addRoundRect(box, radii, Path.Direction.CW);
        return path;
    }
}
