package com.qq.e.dl.k.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.qq.e.dl.drawing.ChangeObserver;

/**
 * One gesture of a template as TouchDispatcher drives it. Each call returns null to go on, TRUE
 * when the gesture matched and FALSE to reject it. TouchDispatcher calls onUp on up and cancel,
 * and onMove on each move of an active handler; points are raw screen points.
 */
public interface GestureHandler {
    /**
     * Null means go on, TRUE that the gesture matched, FALSE that it is rejected; the same holds
     * for onMove and onUp.
     */
    Boolean onDown(View view, MotionEvent event, PointF downPoint);

    /**
     * Only handlers whose isActive is true get moves.
     */
    Boolean onMove(View view, MotionEvent event, PointF downPoint, PointF currentPoint);

    /**
     * Also called on cancel, so a gesture must not take this to mean that a finger lifted.
     */
    Boolean onUp(View view, MotionEvent event, PointF downPoint, PointF currentPoint);

    /** Whether the handler follows the moves. */
    boolean isActive();

    /** The layer the handler draws on the element, or null. */
    ChangeObserver getTouchTracker();

    GestureConfig getConfig();
}
