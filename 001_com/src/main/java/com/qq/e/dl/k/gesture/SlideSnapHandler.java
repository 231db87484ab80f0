/*
 * Drags a view by translation while the finger moves and snaps it to a target when the gesture
 * ends. onDragStart stores the down point minus the current translation, so a new drag continues
 * from where the view already sits. The first onDragStart also measures both bounds and the parent
 * size once. dragTo limits motion by the "dd" direction and the drag bounds and applies it with a
 * zero-length animation. settle picks a snap mode from "ads" on a match or "adf" otherwise and
 * animates over "at". dragTo needs onDragStart first, because startPoint is only set there.
 */
package com.qq.e.dl.k.gesture;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewPropertyAnimator;

import org.json.JSONObject;

class SlideSnapHandler {

    private final int dragDirection;
    private final DragBounds dragBounds;

    private final int snapStart, snapFinish;
    private final DragBounds alignBounds;

    private final int animDuration;

    private boolean measured;
    private int parentWidth = 0, parentHeight = 0;

    private PointF startPoint;

    private SlideSnapHandler(JSONObject data) {
        dragDirection = data.optInt("dd", 0);
        // The "da" bounds limit dragging, and the "aa" bounds supply the snap targets.
        dragBounds = new DragBounds(data.optJSONArray("da"), true);

        snapStart = data.optInt("ads", 0);
        snapFinish = data.optInt("adf", 0);
        alignBounds = new DragBounds(data.optJSONArray("aa"), false);
        // A negative "at" becomes 0, an instant snap.
        animDuration = Math.max(data.optInt("at"), 0);
    }

    static SlideSnapHandler create(JSONObject data) {
        if (data.optInt("dg") == 1) {
            return new SlideSnapHandler(data);
        }
        return null;
    }

    /**
     * For an axis with no target, pulls the current translation back inside the align bounds, or
     * returns null to leave it alone. For example, translation 250 with limits 0 to 200 gives 200.
     * A given target is returned unchanged.
     */
    private Float clampTranslation(View view, Float value, boolean horizontal) {
        if (value == null) {
            final float current = horizontal ? view.getTranslationX() : view.getTranslationY(),
                    minimum = horizontal ? alignBounds.getLeftLimit() : alignBounds.getTopLimit(),
                    maximum = horizontal ? alignBounds.getRightLimit() : alignBounds.getBottomLimit();
            if (current < minimum) {
                return minimum;
            } else if (current > maximum) {
                return maximum;
            }
        }
        return value;
    }

    /**
     * Clamps a target to the drag bounds, and returns null when the view already sits at the
     * limit, so no new animation is issued. For example, with limits -50 to 50 and a target of 80,
     * the result is 50 from translation 30 and null from translation 50.
     */
    private Float limitTranslation(View view, Float value, boolean horizontal) {
        if (value != null) {
            final float minimum = horizontal ? dragBounds.getLeftLimit() : dragBounds.getTopLimit(),
                    maximum = horizontal ? dragBounds.getRightLimit() : dragBounds.getBottomLimit();
            final float current = horizontal ? view.getTranslationX() : view.getTranslationY();
            if (value < minimum) {
                return current != minimum ? minimum : null;
            } else if (value > maximum) {
                return current != maximum ? maximum : null;
            }
        }
        return value;
    }

    void dragTo(View view, PointF currentPoint) {
        final Float translateX, translateY;
        switch (dragDirection) {
            case 0:
                // Because startPoint already subtracts the translation at down, this gives the old
                // translation plus the finger's movement since down.
                translateX = currentPoint.x - startPoint.x;
                translateY = currentPoint.y - startPoint.y;
                break;
            case 1:
                translateX = currentPoint.x - startPoint.x;
                translateY = null;
                break;
            case 2:
                translateX = null;
                translateY = currentPoint.y - startPoint.y;
                break;
            // Cases 3 to 6 stop the drag one way at the origin. For example, in case 3 the target
            // can be at most 0.
            case 3:
                translateX = null;
                translateY = Math.min(currentPoint.y - startPoint.y, 0f);
                break;
            case 4:
                translateX = null;
                translateY = Math.max(currentPoint.y - startPoint.y, 0f);
                break;
            case 5:
                translateX = Math.min(currentPoint.x - startPoint.x, 0f);
                translateY = null;
                break;
            case 6:
                translateX = Math.max(currentPoint.x - startPoint.x, 0f);
                translateY = null;
                break;
            // Unknown direction values disable dragging.
            default:
                return;
        }
        final Float newX = limitTranslation(view, translateX, true),
                newY = limitTranslation(view, translateY, false);
        if (newX != null || newY != null) {
            final ViewPropertyAnimator propertyAnimator = view.animate();
            if (newX != null) {
                propertyAnimator.translationX(newX);
            }
            if (newY != null) {
                propertyAnimator.translationY(newY);
            }
            // Zero duration makes the view follow the finger without lag.
            propertyAnimator.setDuration(0).start();
        }
    }

    void settle(boolean matched, View view) {
        int snap = matched ? snapStart : snapFinish;
        if (snap == 0) {
            return;
        }
        final Float newX, newY;
        switch (snap) {
            case 1:
                // Compares the view's centre in parent coordinates with the parent's centre. For
                // example, with a parent 400 wide, left 50, width 100 and translation 100, the
                // centre is 200, which is not greater than 200, so the view snaps to the left
                // limit.
                final float currentX = view.getTranslationX() + view.getLeft() + view.getWidth() / 2f,
                        centerX = parentWidth / 2f;
                newX = currentX > centerX ? alignBounds.getRightLimit() : alignBounds.getLeftLimit();
                newY = null;
                break;
            case 2:
                final float currentY = view.getTranslationY() + view.getTop() + view.getHeight() / 2f,
                        centerY = parentHeight / 2f;
                newY = currentY > centerY ? alignBounds.getBottomLimit() : alignBounds.getTopLimit();
                newX = null;
                break;
            case 3:
                newX = null;
                newY = alignBounds.getTopLimit();
                break;
            case 4:
                newX = null;
                newY = alignBounds.getBottomLimit();
                break;
            case 5:
                newX = alignBounds.getLeftLimit();
                newY = null;
                break;
            case 6:
                newX = alignBounds.getRightLimit();
                newY = null;
                break;
            case 7:
                // Mode 7 returns the view to its untranslated position.
                newX = 0f;
                newY = 0f;
                break;
            default:
                return;
        }
        // The axis that the snap mode leaves unset is pulled back into the align bounds if it has
        // drifted outside them.
        final Float targetX = clampTranslation(view, newX, true),
                targetY = clampTranslation(view, newY, false);
        final ViewPropertyAnimator propertyAnimator = view.animate();
        if (targetX != null) {
            propertyAnimator.translationX(targetX);
        }
        if (targetY != null) {
            propertyAnimator.translationY(targetY);
        }
        propertyAnimator.setDuration(animDuration).start();
    }

    void onDragStart(View view, PointF downPoint) {
        startPoint = new PointF(downPoint.x - view.getTranslationX(), downPoint.y - view.getTranslationY());
        if (measured) {
            return;
        }
        measured = true;
        dragBounds.updateLimits(view);
        alignBounds.updateLimits(view);
        // The parent size is read once and only serves the centre comparison of snap modes 1 and
        // 2.
        View parent = (View) view.getParent();
        parentWidth = parent.getWidth();
        parentHeight = parent.getHeight();
    }
}
