package com.qq.e.dl.component;

import android.view.ViewGroup;

import com.qq.e.dl.expression.Evaluable;
import com.qq.e.dl.expression.ValueFactory;

import java.util.Arrays;

import org.json.JSONArray;

/**
 * An element's size, margins and aspect ratio from its template, resolved against its parent's
 * size. The template's property ids for layout (ids applyProperty and TemplateParser leave free):
 * "3" width and "4" height: a dimension, or the number -1 (match parent) or -2 (wrap content, the
 * default); "5" margins and "6" padding (EventHandler): one dimension for every side, or
 * [left, top, right, bottom]; "7" aspect ratio, width / height, for a width or height of 0.
 * A dimension ending in "e" is a percentage of the parent's width, one ending in "f" of its height.
 */
public class SizeParams {

    private Evaluable width, height, margins;
    private float aspectRatio;
    // width, height, left, top, right and bottom margin
    private int[] resolved = {ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0};
    private int maxWidth, maxHeight;
    private boolean changed;

    /** Takes the layout ids; false for any other. */
    public boolean handleProperty(String id, Evaluable value) {
        switch (id) {
            case "3":
                width = value;
                break;
            case "4":
                height = value;
                break;
            case "5":
                margins = value;
                break;
            case "7":
                // The ratio needs no parent size, so it causes no update and never sets changed.
                aspectRatio = value.getFloat();
                return true;
            default:
                // Ids 6 and others are left to their own handlers.
                return false;
        }
        // Width, height and margins are resolved again at once, against the last parent size,
        // which is 0 by 0 before the first update.
        update(maxWidth, maxHeight);
        return true;
    }

    /** Resolves the values against the parent's size; true when any of them changed. */
    public boolean update(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        // An unset width or height gives WRAP_CONTENT. Unset margins stay 0.
        int[] next = {resolveSize(width, maxWidth, maxHeight), resolveSize(height, maxWidth, maxHeight), 0, 0, 0, 0};
        resolveEdges(margins, maxWidth, maxHeight, next, 2);
        // Equal values keep the old array and leave changed as it was.
        if (Arrays.equals(next, resolved)) {
            return false;
        }
        resolved = next;
        // Stays true until resetChanged, even if a later update brings back the old values.
        changed = true;
        return true;
    }

    private static int resolveSize(Evaluable size, int maxWidth, int maxHeight) {
        if (null == size) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        Object raw = size.getRaw();
        // Any negative number passes through as it is, so -1 and -2 become MATCH_PARENT and
        // WRAP_CONTENT.
        if (raw instanceof Number && ((Number) raw).intValue() < 0) {
            return ((Number) raw).intValue();
        }
        return size.getDimension().resolve(maxWidth, maxHeight);
    }

    /** Writes the four sides of an edges value into out from index from; null leaves them. */
    static void resolveEdges(Evaluable edges, int maxWidth, int maxHeight, int[] out, int from) {
        if (null == edges) {
            return;
        }
        Object raw = edges.getRaw();
        for (int i = 0; i < 4; i++) {
            // A JSON array gives the sides in left, top, right, bottom order; any other value is
            // used for all four sides.
            Evaluable side = raw instanceof JSONArray ? ValueFactory.createConstant(((JSONArray) raw).opt(i)) : edges;
            out[from + i] = side.getDimension().resolve(maxWidth, maxHeight);
        }
    }

    public int getWidth() {
        return resolved[0];
    }

    public int getHeight() {
        return resolved[1];
    }

    public int getLeftMargin() {
        return resolved[2];
    }

    public int getTopMargin() {
        return resolved[3];
    }

    public int getRightMargin() {
        return resolved[4];
    }

    public int getBottomMargin() {
        return resolved[5];
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    /** Whether the values changed since resetChanged, so the view's layout params are stale. */
    public boolean isChanged() {
        return changed;
    }

    public void resetChanged() {
        changed = false;
    }
}
