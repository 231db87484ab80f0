/*
 * Builds gesture handlers from configs for a root element's view and runs touch events through
 * them in list order, stopping when one consumes the gesture. setHandlers also starts slide-in or
 * slide-out animators for types 5 and 8, or wires a type 1 "sys" config to the view's click
 * listener. A TRUE or FALSE result goes through dispatchAction, which tags the config with the
 * touched component's z-index as "compoId" and asks the ChildFilter callback. If the callback
 * accepts a TRUE result, the state becomes consumed and every later event of the gesture is
 * swallowed until up or cancel.
 */
package com.qq.e.dl.k.gesture;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.qq.e.dl.TransitionAnimator;
import com.qq.e.dl.component.BaseElement;
import com.qq.e.dl.component.ComponentActionListener;
import com.qq.e.dl.k.view.ContainerComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes touches to gesture handlers and maps their results into a gesture state. ACTION_UP and
 * ACTION_CANCEL call onUp, and ACTION_MOVE calls onMove on active handlers only.
 */
public class TouchDispatcher implements View.OnTouchListener, View.OnClickListener, ComponentActionListener {

    private final int GST_IDLE = 0, GST_ACCEPTED = 1, GST_REJECT_ALL = 2, GST_CONSUMED = 3;
    private final BaseElement rootComponent;
    private final BaseElement.ChildFilter callback;
    private int gestureState = GST_IDLE;

    private PointF downPoint;
    private BaseElement touchedComponent;
    private List<GestureHandler> touchHandlers, activeHandlers;
    private GestureConfig clickConfig;
    private boolean upReceived;

    public TouchDispatcher(BaseElement rootComponent, BaseElement.ChildFilter callback) {
        this.rootComponent = rootComponent;
        this.callback = callback;
    }

    private PointF rawPoint(MotionEvent event) {
        return new PointF(event.getRawX(), event.getRawY());
    }

    /**
     * Scans children from last to first, descending only into containers or children with a
     * non-zero z-index that contain the point. It returns the first such match with a non-zero
     * z-index and otherwise returns the parent itself.
     */
    private BaseElement findTopComponent(BaseElement parent, PointF point) {
        if (point == null) {
            return null;
        }
        if (parent instanceof ContainerComponent) {
            ContainerComponent container = (ContainerComponent) parent;
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                BaseElement child = container.getChild(i);
                if ((child instanceof ContainerComponent) || child.getZIndex() != 0) {
                    if (hitTest(child, point)) {
                        final BaseElement matched = findTopComponent(child, point);
                        if (matched.getZIndex() != 0) {
                            return matched;
                        }
                    }
                }
            }
        }
        return parent;
    }

    /**
     * State survives MOVE events only until an up or cancel ends the gesture.
     */
    private void resetOnEnd(int eventAction) {
        if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
            gestureState = GST_IDLE;
            upReceived = false;
        }
    }

    /**
     * Null means accepted. A TRUE or FALSE result the callback accepts becomes consumed or
     * accepted respectively. When the callback refuses, TRUE still counts as accepted, and FALSE
     * marks REJECT_ALL only if nothing earlier in this event set the state.
     */
    private void updateState(Boolean result, GestureHandler handler) {
        if (result == null) {
            gestureState = GST_ACCEPTED;
        } else if (dispatchAction(handler.getConfig())) {
            if (result) {
                gestureState = GST_CONSUMED;
            } else {
                gestureState = GST_ACCEPTED;
            }
        } else if (result) {
            gestureState = GST_ACCEPTED;
        } else if (gestureState == GST_IDLE) {
            gestureState = GST_REJECT_ALL;
        }
    }

    private boolean isConsumed() {
        return gestureState == GST_CONSUMED;
    }

    private boolean dispatchAction(GestureConfig gestureConfig) {
        // The touched component is found once per gesture, since onTouch clears it on each down.
        if (touchedComponent == null) {
            touchedComponent = findTopComponent(rootComponent, downPoint);
        }
        // The key is removed so a "compoId" from an earlier gesture does not linger on the shared
        // config.
        if (touchedComponent == null || touchedComponent.getZIndex() == 0) {
            gestureConfig.data.remove("compoId");
        } else {
            gestureConfig.putData("compoId", touchedComponent.getZIndex());
        }
        return callback.accept(rootComponent, gestureConfig);
    }

    private boolean hitTest(BaseElement child, @NonNull PointF pt) {
        if (child == null) {
            return false;
        }
        Rect r = child.getVisibleRect();
        // The raw screen point is truncated to whole pixels before the containment test.
        return r != null && r.contains((int) pt.x, (int) pt.y);
    }

    public void setHandlers(List<GestureConfig> configs) {
        View view = rootComponent.getView();
        if (view == null) {
            return;
        }
        int size = configs.size();
        touchHandlers = new ArrayList<>(size);
        activeHandlers = new ArrayList<>(size);
        for (GestureConfig config : configs) {
            GestureHandler handler = null;
            switch (config.type) {
                case 1:
                    if (SectorGestureHandler.isNotSystem(config.data)) {
                        handler = new SectorGestureHandler(config);
                    } else {
                        // system click: handled by the view's click listener
                        clickConfig = config;
                        // The config is kept so onClick can dispatch it.
                        view.setOnClickListener(this);
                        view.setFocusable(false);
                    }
                    break;
                case 3:
                    handler = new EventRecorder(config);
                    break;
                case 4:
                    handler = new SectorGestureHandler(config);
                    break;
                case 5:
                    TransitionAnimator animator = rootComponent.getContext().getSlideInAnimator();
                    if (animator == null) {
                        break;
                    }
                    // The animator starts only when the root element is visible, and it receives
                    // this dispatcher as its action listener, so its actions reach the callback
                    // through onAction.
                    if (rootComponent.isVisibleUpToRoot()) {
                        animator.attach(rootComponent, config, this);
                        animator.start();
                    }
                    break;
                case 6:
                    handler = new TrailGesture(config);
                    break;
                case 7:
                    handler = new ScratchEraseHandler(config);
                    break;
                case 8:
                    TransitionAnimator outAnimator = rootComponent.getContext().getSlideOutAnimator();
                    if (outAnimator == null) {
                        break;
                    }
                    if (rootComponent.isVisibleUpToRoot()) {
                        outAnimator.attach(rootComponent, config, this);
                        outAnimator.start();
                    }
                    break;
                default:
                    // Unknown types create nothing and skip the registration below.
                    continue;
            }
            if (handler != null) {
                touchHandlers.add(handler);
                if (handler.isActive()) {
                    activeHandlers.add(handler);
                }
                rootComponent.addObserver(handler.getTouchTracker());
            }
        }
        // Empty lists become null so onTouch can test for "nothing to run" directly.
        if (activeHandlers.size() <= 0) {
            activeHandlers = null;
        }
        if (touchHandlers.size() <= 0) {
            touchHandlers = null;
        }
        // With only a click config, onTouch returns false on every event, so the view's own click
        // handling still runs.
        if (touchHandlers != null || clickConfig != null) {
            view.setOnTouchListener(this);
        }
    }

    @Override
    public boolean onAction(BaseElement component, GestureConfig config) {
        return callback.accept(component, config);
    }

    @Override
    public void onClick(View v) {
        dispatchAction(clickConfig);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int eventAction = event.getAction();
        if (eventAction == MotionEvent.ACTION_DOWN) {
            // A view scaled to zero on either axis ignores the touch.
            if (view != null && (view.getScaleX() == 0f || view.getScaleY() == 0f)) {
                return false;
            }
            downPoint = rawPoint(event);
            touchedComponent = null;
        }
        if (touchHandlers == null) {
            return false;
        }

        // Once a handler has consumed the gesture, later events skip the handlers and are reported
        // as consumed.
        if (isConsumed()) {
            resetOnEnd(event.getAction());
            return true;
        }

        boolean consumed = false;

        // Each event starts from idle, so an accepted or rejected state from the previous event
        // does not carry over.
        gestureState = GST_IDLE;

        if (eventAction == MotionEvent.ACTION_DOWN) {
            for (GestureHandler handler : touchHandlers) {
                final Boolean result = handler.onDown(view, event, downPoint);
                updateState(result, handler);
                if (isConsumed()) {
                    break;
                }
            }
        } else if (eventAction == MotionEvent.ACTION_UP) {
            upReceived = true;
            PointF currentPoint = rawPoint(event);
            for (GestureHandler handler : touchHandlers) {
                final Boolean result = handler.onUp(view, event, downPoint, currentPoint);
                updateState(result, handler);
                if (isConsumed()) {
                    break;
                }
            }
        } else if (eventAction == MotionEvent.ACTION_CANCEL) {
            // upReceived is true only between the start of an up pass and its resetOnEnd, so
            // cancel closes handlers through onUp in all other cases.
            if (!upReceived) {
                // results are ignored on cancel
                PointF currentPoint = rawPoint(event);
                for (GestureHandler handler : touchHandlers) {
                    handler.onUp(view, event, downPoint, currentPoint);
                }
            }
        } else if (eventAction == MotionEvent.ACTION_MOVE) {
            if (activeHandlers != null) {
                PointF currentPoint = rawPoint(event);
                for (GestureHandler handler : activeHandlers) {
                    final Boolean result = handler.onMove(view, event, downPoint, currentPoint);
                    updateState(result, handler);
                    if (isConsumed()) {
                        break;
                    }
                }
            }
        } else {
            // Other actions, such as extra pointers, are passed on unconsumed.
            return consumed;
        }

        // Accepted only consumes on a non-clickable view, so a clickable view still receives the
        // event for its own click handling.
        consumed = isConsumed() || (gestureState == GST_ACCEPTED && !view.isClickable());
        resetOnEnd(eventAction);

        return consumed;
    }

}
