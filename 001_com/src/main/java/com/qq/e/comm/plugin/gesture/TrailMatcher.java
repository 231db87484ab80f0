package com.qq.e.comm.plugin.gesture;

import android.graphics.PointF;

import java.util.List;

/**
 * Compares a finger trail with a template path. Both are resampled to the same number of points,
 * evenly spaced along their length, moved to their centroid and scaled to unit size; the result
 * is their cosine similarity, from -1 (opposite) to 1 (the same shape, whatever its place and size).
 */
public class TrailMatcher {

    /**
     * Each path becomes this many points, so the compared vectors hold 64 values.
     */
    private static final int POINTS = 32;
    /** How far the trail's end may lie from its start, as a share of its larger side, to count as returned. */
    private static final float RETURN_TOLERANCE = 0.2f;

    /**
     * -1 when either path is missing, has fewer than two points or no length, or when returnToStart
     * is set and the trail ends away from its start.
     */
    public static float similarity(List<PointF> template, List<PointF> trail, boolean returnToStart) {
        // The || below stops early, so returnsToStart only sees a trail that normalized, which has
        // at least two points.
        float[] a = normalize(template), b = normalize(trail);
        if (null == a || null == b || (returnToStart && !returnsToStart(trail))) {
            return -1f;
        }
        double dot = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
        }
        // Both vectors have unit length, so their dot product is the cosine. The clamp only
        // absorbs float rounding past ±1.
        return (float) Math.max(-1d, Math.min(1d, dot));
    }

    private static boolean returnsToStart(List<PointF> trail) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (PointF p : trail) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        float side = Math.max(maxX - minX, maxY - minY);
        // Example: a trail 100 wide and 60 tall counts as returned when its ends lie at most 20
        // apart.
        return distance(trail.get(0), trail.get(trail.size() - 1)) <= RETURN_TOLERANCE * side;
    }

    /** The resampled, centred and unit-size path as x0, y0, x1, y1, ...; null when it has none. */
    private static float[] normalize(List<PointF> path) {
        if (null == path || path.size() < 2) {
            return null;
        }
        float length = 0;
        for (int i = 1; i < path.size(); i++) {
            length += distance(path.get(i - 1), path.get(i));
        }
        // A path whose points all coincide has no length to resample.
        if (length <= 0) {
            return null;
        }
        float[] out = new float[POINTS * 2];
        int segment = 0;
        float segmentStart = 0, sumX = 0, sumY = 0;
        for (int i = 0; i < POINTS; i++) {
            // Targets run from 0 to the full length, so the first and last samples are the path's
            // ends. Example: with 32 points, a path 310 long gets a sample every 10.
            float target = length * i / (POINTS - 1);
            // Only moves forward, since the targets grow. It stops at the last segment so segment
            // + 1 stays in range, and any rounding overshoot is clamped onto that segment.
            while (segment < path.size() - 2 && segmentStart + distance(path.get(segment), path.get(segment + 1)) < target) {
                segmentStart += distance(path.get(segment), path.get(segment + 1));
                segment++;
            }
            PointF from = path.get(segment), to = path.get(segment + 1);
            float d = distance(from, to);
            // A zero-length segment, from a repeated point, gives its start point.
            float t = d <= 0 ? 0 : Math.min(1f, Math.max(0f, (target - segmentStart) / d));
            out[2 * i] = from.x + (to.x - from.x) * t;
            out[2 * i + 1] = from.y + (to.y - from.y) * t;
            sumX += out[2 * i];
            sumY += out[2 * i + 1];
        }
        double norm = 0;
        for (int i = 0; i < POINTS; i++) {
            // Centring on the centroid makes the result independent of where the path lies.
            out[2 * i] -= sumX / POINTS;
            out[2 * i + 1] -= sumY / POINTS;
            norm += out[2 * i] * out[2 * i] + out[2 * i + 1] * out[2 * i + 1];
        }
        norm = Math.sqrt(norm);
        // A zero norm would mean dividing by zero below.
        if (norm <= 0) {
            return null;
        }
        for (int i = 0; i < out.length; i++) {
            out[i] /= norm;
        }
        return out;
    }

    private static float distance(PointF a, PointF b) {
        return (float) Math.hypot(b.x - a.x, b.y - a.y);
    }
}
