/*
 * Decides whether a swipe from the down point to the current point falls into one of several
 * sectors, each a distance bound plus an angle range. "vp" picks the distance measure, "tp" can
 * require the final touch to be inside or outside the view, and "as" with "ds" (or a single "cr")
 * builds the sector table. matchesGesture first applies the inside or outside check and then
 * accepts when any sector fits. For config type 4 each distance is a minimum, otherwise a maximum.
 */
package com.qq.e.dl.k.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.qq.e.dl.expression.ValueFactory;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectorGestureHandler extends BaseGestureHandler {

    private final int[] sectorRanges;
    private final int sectorCount;
    private final Boolean insideOnly;
    private final Boolean vertical;
    private final boolean inverseRange;

    public SectorGestureHandler(GestureConfig config) {
        super(config);

        inverseRange = config.type == 4;

        JSONObject data = config.data;
        if (data != null && data.length() > 0) {
            // "vp" 2 measures only vertical travel, 1 only horizontal travel, and anything else
            // the straight-line distance.
            int vp = data.optInt("vp");
            if (vp == 2) {
                vertical = Boolean.TRUE;
            } else if (vp == 1) {
                vertical = Boolean.FALSE;
            } else {
                vertical = null;
            }

            // "tp" 1 requires the final touch inside the view, 2 requires it outside, and other
            // values skip the check.
            int tp = data.optInt("tp");
            if (tp == 1) {
                insideOnly = Boolean.TRUE;
            } else if (tp == 2) {
                insideOnly = Boolean.FALSE;
            } else {
                insideOnly = null;
            }

            JSONArray angles = data.optJSONArray("as"), distances = data.optJSONArray("ds");
            final int asLen = null == angles ? 0 : angles.length(),
                    dsLen = null == distances ? 0 : distances.length();

            // "cr" is used only when "ds" is absent or empty, and it becomes a one-entry distance
            // list.
            if (dsLen <= 0) {
                Object cr = data.opt("cr");
                if (cr != null) {
                    distances = new JSONArray(Collections.singletonList(cr));
                }
            }

            final int distanceCount = distances == null ? 0 : distances.length();
            // Angles come in start and end pairs, and an odd count rounds up. For example, 5
            // angles and 1 distance give 3 sectors, and the third sector takes its start from
            // index 4 and its end from the default 360.
            sectorCount = Math.max(distanceCount, (asLen + 1) / 2);
            if (sectorCount == 0) {
                sectorRanges = null;
            } else {
                // each sector takes three slots: distance threshold, start angle, end angle
                sectorRanges = new int[sectorCount * 3];
                for (int i = 0; i < sectorCount; i++) {
                    int index = i * 3;
                    Object distance = distanceCount > 0 ? distances.opt(i) : null;
                    // opt returns null past the end of the array, so sectors without a distance
                    // get -1, meaning no distance limit.
                    sectorRanges[index] = distance != null
                            ? ValueFactory.createConstant(distance).getInt(new JSONObject[0])
                            : -1;
                    sectorRanges[index + 1] = asLen > 0 ? angles.optInt(i * 2, 0) : 0;
                    sectorRanges[index + 2] = asLen > 0 ? angles.optInt(i * 2 + 1, 360) : 360;
                }
            }
        } else {
            sectorRanges = null;
            sectorCount = 0;
            insideOnly = null;
            vertical = null;
        }
    }

    /**
     * Returns false only when "sys" is 1; the dispatcher then treats a type 1 config as a plain
     * view click.
     */
    public static boolean isNotSystem(JSONObject data) {
        return data == null || data.length() <= 0 || data.optInt("sys") != 1;
    }

    @Override
    boolean matchesGesture(View view, MotionEvent event, PointF downPoint, PointF currentPoint) {
        if (downPoint == null || currentPoint == null) {
            return false;
        }
        if (insideOnly != null) {
            if (insideOnly) {
                // The event coordinates are relative to the view, unlike the raw screen points
                // used for distance and angle.
                final float x = event.getX(), y = event.getY();
                if (x < 0 || y < 0 || x > view.getWidth() || y > view.getHeight()) {
                    return false;
                }
            } else {
                final float x = event.getX(), y = event.getY();
                if (x >= 0 && y >= 0 && x <= view.getWidth() && y <= view.getHeight()) {
                    return false;
                }
            }
        }
        if (sectorCount <= 0) {
            // With no sectors, any gesture that passes the location check matches.
            return true;
        }
        final float dx = currentPoint.x - downPoint.x, dy = currentPoint.y - downPoint.y;
        final double distance = vertical == null ? Math.hypot(dx, dy)
                : vertical ? Math.abs(dy) : Math.abs(dx);
        // Screen y grows downward, so 90 degrees points straight down. For example, dx -10 and dy
        // -10 give -135, which becomes 225.
        double directionAngle = (Math.atan2(dy, dx) / Math.PI) * 180;
        if (directionAngle < 0) {
            directionAngle += 360;
        }

        int i0, startAngle, endAngle;
        for (int i = 0; i < sectorCount; i++) {
            i0 = i * 3;
            int distThreshold = sectorRanges[i0];
            // For example, a threshold of 100 rejects a distance of 120 normally and a distance of
            // 80 for type 4; a distance equal to the threshold passes in both modes.
            if (distThreshold > -1) {
                if (inverseRange) {
                    if (distance < distThreshold) {
                        continue;
                    }
                } else {
                    if (distance > distThreshold) {
                        continue;
                    }
                }
            }

            startAngle = sectorRanges[i0 + 1];
            endAngle = sectorRanges[i0 + 2];
            // When start > end the sector wraps past 0. For example, 300 to 60 accepts 350 and 10 but
            // rejects 180. Equal bounds accept every angle.
            if (!((startAngle < endAngle && (directionAngle < startAngle || directionAngle > endAngle))
                    || (startAngle > endAngle && (directionAngle < startAngle && directionAngle > endAngle)))) {
                return true;
            }
        }
        return false;
    }
}
