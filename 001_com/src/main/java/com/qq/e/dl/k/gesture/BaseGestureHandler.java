/*
 * Lets a gesture handler drag a view with snapping or draw a touch trail, and leaves the success
 * test to the subclass's matchesGesture. The config data picks at most one helper: a
 * SlideSnapHandler when create returns one, otherwise a TouchTrail parsed from the same data. Down
 * starts the drag or trail. A move drags the view or extends the trail, and in "dm" mode it also
 * tests the gesture early and settles or cancels on a match. Up tests the gesture, settles the
 * drag and ends the trail. Results are TRUE on a match and null otherwise, never FALSE.
 */
package com.qq.e.dl.k.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.qq.e.dl.drawing.ChangeObserver;
import com.qq.e.dl.drawing.TouchTrail;

import org.json.JSONObject;

abstract class BaseGestureHandler implements GestureHandler {

    private final SlideSnapHandler slideHandler;
    private final TouchTrail touchTrail;

    private final boolean dynamicMode;

    private final GestureConfig config;

    public BaseGestureHandler(GestureConfig config) {
        this.config = config;
        JSONObject data = config.data;
        // Null or empty data leaves every helper unset and dynamic mode off, so isActive returns
        // false and the dispatcher sends this handler no moves.
        if (data != null && data.length() > 0) {
            dynamicMode = data.optInt("dm") == 1;

            // create returns null unless "dg" is 1, and the trail is parsed only in that case, so
            // the two helpers are never both set.
            slideHandler = SlideSnapHandler.create(data);
            if (slideHandler != null) {
                touchTrail = null;
            } else {
                touchTrail = TouchTrail.fromJson(data);
            }
        } else {
            dynamicMode = false;
            slideHandler = null;
            touchTrail = null;
        }
    }

    @Override
    public Boolean onDown(View view, MotionEvent event, PointF downPoint) {
        if (slideHandler != null) {
            slideHandler.onDragStart(view, downPoint);
        }
        if (touchTrail != null) {
            touchTrail.onTouchDown(view, event);
        }
        // A null result tells the dispatcher the touch is accepted without consuming it.
        return null;
    }

    @Override
    public Boolean onUp(View view, MotionEvent event, PointF downPoint, PointF currentPoint) {
        // The match is computed before settling because settle picks its snap target from it.
        final boolean match = matchesGesture(view, event, downPoint, currentPoint);
        if (slideHandler != null) {
            slideHandler.settle(match, view);
        }
        if (touchTrail != null) {
            // The trail is cancelled on every up, whether or not the gesture matched.
            touchTrail.onTouchCancel(view, event);
        }
        return match ? Boolean.TRUE : null;
    }

    abstract boolean matchesGesture(View view, MotionEvent event, PointF downPoint, PointF currentPoint);

    @Override
    public boolean isActive() {
        return dynamicMode || slideHandler != null || touchTrail != null;
    }

    @Override
    public ChangeObserver getTouchTracker() {
        return touchTrail;
    }

    @Override
    public Boolean onMove(View view, MotionEvent event, PointF downPoint, PointF currentPoint) {
        boolean match = false;
        // Outside dynamic mode match stays false, so a move only drags or extends the trail.
        if (dynamicMode) {
            match = matchesGesture(view, event, downPoint, currentPoint);
        }
        if (slideHandler != null) {
            if (match) {
                // A match during a move snaps the view at once as if the gesture had finished
                // successfully.
                slideHandler.settle(true, view);
            } else {
                slideHandler.dragTo(view, currentPoint);
            }
        }
        if (touchTrail != null) {
            if (match) {
                touchTrail.onTouchCancel(view, event);
            } else {
                touchTrail.onTouchMove(view, event);
            }
        }
        return match ? Boolean.TRUE : null;
    }

    @Override
    public GestureConfig getConfig() {
        return config;
    }
}
