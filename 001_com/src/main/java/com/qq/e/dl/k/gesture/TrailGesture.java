/*
 * Recognises a drawn path by comparing the touch trail against a template of points read from
 * config data. On down it starts a new trail with the start point, and each move and up adds a
 * point. The base handler then asks matchesGesture, which passes only when TrailMatcher's
 * similarity reaches the configured threshold.
 */
package com.qq.e.dl.k.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.qq.e.comm.plugin.gesture.TrailMatcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class TrailGesture extends BaseGestureHandler {

    private final List<PointF> template;
    private final float threshold;
    private final boolean returnToStart;
    private List<PointF> trail;

    /**
     * The threshold is clamped to [-1, 1], so 1.7 becomes 1. The pts array is read in pairs, and
     * an odd length gives the last point a y of 0: five entries give three points, the last being
     * (x2, 0). The template stays null when the data is empty or pts is missing or empty.
     */
    TrailGesture(GestureConfig config) {
        super(config);
        JSONObject data = config.data;
        if (data != null && data.length() > 0) {
            returnToStart = data.optInt("rtdrn", 0) == 1;
            double sml = data.optDouble("sml", 0d);
            threshold = (float) ((sml > 1) ? 1 : ((sml < -1) ? -1 : sml));
            // flat list of coordinates: x0, y0, x1, y1, ...
            JSONArray pts = data.optJSONArray("pts");
            if (pts != null) {
                int len = pts.length();
                if (len > 0) {
                    template = new ArrayList<>((len + 1) / 2);
                    for (int i = 0; i < len; i += 2) {
                        float x = (float) pts.optDouble(i, 0d);
                        float y = (float) pts.optDouble(i + 1, 0d);
                        template.add(new PointF(x, y));
                    }
                    return;
                }
            }

        } else {
            threshold = 0;
            returnToStart = false;
        }
        template = null;
    }

    @Override
    public Boolean onDown(View view, MotionEvent event, PointF start) {
        // Each down discards the previous trail. Moves and ups before any down are dropped,
        // because trail is still null.
        trail = new ArrayList<>(20);
        trail.add(start);
        return super.onDown(view, event, start);
    }

    @Override
    public Boolean onUp(View view, MotionEvent event, PointF start, PointF point) {
        if (null != trail) {
            trail.add(point);

        }
        return super.onUp(view, event, start, point);
    }

    @Override
    public Boolean onMove(View view, MotionEvent event, PointF start, PointF point) {
        if (null != trail) {
            trail.add(point);
        }
        return super.onMove(view, event, start, point);
    }

    @Override
    boolean matchesGesture(View view, MotionEvent event, PointF start, PointF end) {
        // Passes the template and trail to TrailMatcher as they are, even when either one is null.
        float similarity = TrailMatcher.similarity(template, trail, returnToStart);
        if (similarity >= threshold) {
            return true;
        }
        return false;
    }
}
