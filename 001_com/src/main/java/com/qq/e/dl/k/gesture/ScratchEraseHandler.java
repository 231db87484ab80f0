/*
 * Implements a scratch-off gesture. Each touch adds a circle of the configured radius to a path,
 * and drawFill clips that path out of the fill so the erased area shows through. The view is also
 * split into square cells with a side of twice the radius, and each touched cell is marked in a
 * bit array. The percentage of marked cells, compared with the "et" threshold, decides success.
 * The grid is sized on the first down. A successful clear sets cols to 0, so the next down builds
 * a fresh grid.
 */
package com.qq.e.dl.k.gesture;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.qq.e.dl.expression.ValueFactory;
import com.qq.e.dl.drawing.ChangeObserver;
import com.qq.e.lib.collection.BitArray;

import org.json.JSONObject;

public class ScratchEraseHandler implements GestureHandler, ChangeObserver {

    /**
     * Captured from the view on the first down; cols of 0 means the grid has not been built yet.
     */
    private int height, width, rows, cols;
    private BitArray cellMask;
    private final int cellSize, eraseThreshold, radius;
    private final int clearOnPositive, clearOnNegative;
    private final boolean dynamic;

    private final GestureConfig config;

    private final Path erasePath = new Path();

    ScratchEraseHandler(GestureConfig config) {
        this.config = config;
        JSONObject data = config.data;
        if (data != null && data.length() > 0) {
            dynamic = data.optInt("dm") == 1;
            eraseThreshold = data.optInt("et");
            // The "er" value goes through a constant expression evaluated with no source objects.
            radius = ValueFactory.createConstant(data.opt("er")).getInt(new JSONObject[0]);
            // Cell size is twice the radius, and at least 1 so the grid division below never
            // divides by zero.
            cellSize = Math.max(radius * 2, 1);
            // A value of 1 in "ers" or "erf" wipes the erasure after success or failure
            // respectively.
            clearOnPositive = data.optInt("ers", 0);
            clearOnNegative = data.optInt("erf", 0);
        } else {
            dynamic = false;
            eraseThreshold = 0;
            radius = 0;
            cellSize = 1;
            clearOnPositive = 0;
            clearOnNegative = 0;
        }
    }


    // marks the grid cell under the point as erased
    private void markCell(float x, float y) {
        // Coordinates at or past an edge clamp to the first or last cell. For example, width 100
        // and cellSize 20 give 5 columns: x 55 maps to column 2 and x 100 to column 4.
        int j = x <= 0 ? 0 : x >= width ? cols - 1 : (int) x / cellSize;
        int i = y <= 0 ? 0 : y >= height ? rows - 1 : (int) y / cellSize;
        // Bits are stored column by column: the index is column times rows plus row.
        cellMask.set(j * rows + i, true);
    }

    private boolean tryClear(boolean positive, View view) {
        if ((positive ? clearOnPositive : clearOnNegative) == 1) {
            erasePath.reset();
            view.invalidate();
            // Zeroing cols makes the next onDown allocate a new mask, so the marked cells are
            // cleared as well as the path.
            cols = 0;
            return true;
        }
        return false;
    }

    private boolean isThresholdReached() {
        // The integer percentage rounds down. For example, 7 of 20 cells gives 35, which meets a
        // threshold of 35 but not 36, and a threshold of 0 is always met.
        return cellMask.cardinality() * 100 / cellMask.size() >= eraseThreshold;
    }

    @Override
    public Boolean onDown(View view, MotionEvent event, PointF downPoint) {
        float x = event.getX(), y = event.getY();
        if (cols <= 0) {
            width = view.getWidth();
            height = view.getHeight();
            cols = (int) Math.ceil(width * 1.0 / cellSize);
            rows = (int) Math.ceil(height * 1.0 / cellSize);
            // For example, a 100 by 50 view with cellSize 20 gets 5 columns, 3 rows and 15 bits.
            cellMask = new BitArray(cols * rows);
        }
        markCell(x, y);
        erasePath.addCircle(x, y, radius, Path.Direction.CW);
        view.invalidate();
        return null;
    }

    @Override
    public Boolean onUp(View view, MotionEvent event, PointF downPoint, PointF currentPoint) {
        // On release the threshold result selects whether the "ers" or the "erf" setting decides
        // clearing.
        boolean match = isThresholdReached();
        tryClear(match, view);
        return match ? Boolean.TRUE : null;
    }

    @Override
    public void drawFill(Canvas canvas, int pw, int ph) {
        if (!erasePath.isEmpty()) {
            // DIFFERENCE removes the circles from the clip, so nothing is drawn inside them.
            canvas.clipPath(erasePath, Region.Op.DIFFERENCE);
        }
    }

    @Override
    public void drawStroke(Canvas canvas, int pw, int ph) {

    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public ChangeObserver getTouchTracker() {
        return this;
    }

    @Override
    public Boolean onMove(View view, MotionEvent event, PointF downPoint, PointF currentPoint) {
        float x = event.getX(), y = event.getY();
        // Moves outside the view are dropped completely: no cell is marked and no circle is added.
        if (x < 0 || x > width || y < 0 || y > height) {
            return null;
        }
        markCell(x, y);
        boolean match = dynamic && isThresholdReached();
        // The circle is skipped only when a dynamic match actually cleared the path. If "ers" is
        // not 1, the circle is still drawn and TRUE is returned.
        if (!match || !tryClear(true, view)) {
            erasePath.addCircle(x, y, radius, Path.Direction.CW);
            view.invalidate();
        }
        return match ? Boolean.TRUE : null;
    }

    @Override
    public GestureConfig getConfig() {
        return config;
    }
}
