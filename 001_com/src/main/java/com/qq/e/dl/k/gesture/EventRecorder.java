/*
 * Records each touch event it handles, down, move or up, together with its view, into the shared
 * JSON data of its gesture config. Each call replaces the previous entries, so the data always
 * holds the latest event.
 */
package com.qq.e.dl.k.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.qq.e.dl.drawing.ChangeObserver;

import org.json.JSONException;

class EventRecorder implements GestureHandler {
    private final GestureConfig config;


    public EventRecorder(GestureConfig config) {
        this.config = config;
    }

    /**
     * Stores the live MotionEvent and View objects under fixed keys, so a later call overwrites
     * both entries.
     */
    private void recordEvent(View view, MotionEvent event) {
        try {
            this.config.data.put("motionEvent", event);
            this.config.data.put("view", view);
        } catch (JSONException e) {
            // 不可能
        }
    }

    @Override
    public Boolean onDown(View view, MotionEvent event, PointF start) {
        recordEvent(view, event);
        return false;
    }

    @Override
    public Boolean onUp(View view, MotionEvent event, PointF start, PointF point) {
        recordEvent(view, event);
        // Only up reports true; down and move report false.
        return true;

    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public ChangeObserver getTouchTracker() {
        // Returns null, so this handler supplies no touch tracker.
        return null;
    }

    @Override
    public GestureConfig getConfig() {
        return this.config;
    }

    @Override
    public Boolean onMove(View view, MotionEvent event, PointF start, PointF point) {
        recordEvent(view, event);
        return false;
    }

}
