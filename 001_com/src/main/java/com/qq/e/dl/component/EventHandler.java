package com.qq.e.dl.component;

import com.qq.e.dl.expression.Evaluable;

import java.util.Arrays;

/**
 * An element's padding from its template (property "6", in the form SizeParams describes),
 * resolved against its parent's size.
 */
public class EventHandler {

    private Evaluable padding;
    // left, top, right, bottom
    private int[] resolved = new int[4];
    private int maxWidth, maxHeight;
    private boolean changed;

    /** Takes the padding id; false for any other. */
    public boolean handleProperty(String id, Evaluable value) {
        if (!"6".equals(id)) {
            return false;
        }
        padding = value;
        // Resolved at once against the last parent size, which is 0 by 0 until update is first
        // called.
        update(maxWidth, maxHeight);
        return true;
    }

    /** Resolves the padding against the parent's size; true when it changed. */
    public boolean update(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        int[] next = new int[4];
        // With no padding set, next stays all zeros.
        SizeParams.resolveEdges(padding, maxWidth, maxHeight, next, 0);
        // Equal values keep the old array and leave changed as it was.
        if (Arrays.equals(next, resolved)) {
            return false;
        }
        resolved = next;
        // Stays true until resetChanged, even if a later update brings back the old values.
        changed = true;
        return true;
    }

    public int getPaddingLeft() {
        return resolved[0];
    }

    public int getPaddingTop() {
        return resolved[1];
    }

    public int getPaddingRight() {
        return resolved[2];
    }

    public int getPaddingBottom() {
        return resolved[3];
    }

    /** Whether the padding changed since resetChanged. */
    public boolean isChanged() {
        return changed;
    }

    public void resetChanged() {
        changed = false;
    }
}
