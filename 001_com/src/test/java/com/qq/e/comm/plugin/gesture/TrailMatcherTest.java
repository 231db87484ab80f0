/*
 * Checks TrailMatcher.similarity on point lists built from flat x,y pairs. The same shape gives 1
 * whatever its position, size or point count, and opposite directions give -1. A null,
 * single-point or zero-length path also gives -1. With the last argument true, a trail that does
 * not come back near its start gives -1 as well.
 */
package com.qq.e.comm.plugin.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Trail similarity: same shapes anywhere and at any size, opposite paths, missing paths, returning. */
@RunWith(RobolectricTestRunner.class)
public class TrailMatcherTest {

    private static List<PointF> path(float... xy) {
        PointF[] points = new PointF[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(xy[2 * i], xy[2 * i + 1]);
        }
        return Arrays.asList(points);
    }

    @Test
    public void comparesShapesWhateverTheirPlaceAndSize() {
        List<PointF> corner = path(0, 0, 0, 10, 10, 10);
        // The corner here is drawn 30 units tall and wide at (100,100), with an extra midpoint,
        // and still matches exactly.
        assertEquals(1f, TrailMatcher.similarity(corner, path(100, 100, 100, 130, 110, 130, 130, 130), false), 1e-4f);
        assertEquals(-1f, TrailMatcher.similarity(path(0, 0, 10, 0), path(50, 5, 20, 5), false), 1e-4f);
        float lineToCorner = TrailMatcher.similarity(path(0, 0, 0, 20), corner, false);
        // A straight line compared with the corner falls strictly between the two extremes.
        assertTrue(lineToCorner > -1f && lineToCorner < 0.95f);
    }

    @Test
    public void missingShortOrOpenPathsGiveMinusOne() {
        List<PointF> square = path(0, 0, 10, 0, 10, 10, 0, 10, 0, 0);
        assertEquals(-1f, TrailMatcher.similarity(null, square, false), 0f);
        assertEquals(-1f, TrailMatcher.similarity(square, Collections.singletonList(new PointF(1, 1)), false), 0f);
        assertEquals(-1f, TrailMatcher.similarity(square, path(3, 3, 3, 3), false), 0f);
        // Ending at (1,1), next to the start, counts as returning to it.
        assertEquals(1f, TrailMatcher.similarity(square, path(0, 0, 20, 0, 20, 20, 0, 20, 1, 1), true), 0.05f);
        assertEquals(-1f, TrailMatcher.similarity(square, path(0, 0, 20, 0, 20, 20, 0, 20), true), 0f);
    }
}
