/*
 * Collects touch gestures for each registered app id and passes summaries to one shared Chamaeleon
 * listener. register creates one TouchSession and one ViewEventForwarder per app id and adds them
 * to Cygnus's touchListeners and viewListeners lists; unregister takes them out again. A
 * TouchSession gathers points from the first down or move to the up, thins them with
 * shrinkTouchPointList, turns them into a Lyra with buildLyra, and hands that to onTouchEvent with
 * flag 1 or 2. A ViewEventForwarder reports flag 3 with no gesture data.
 */
package com.tencent.turingfd.sdk.ams.au;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cepheus {

    public static final Factory<Cepheus> factory = new Factory<Cepheus>() {
        @Override
        public Cepheus create() {
            return new Cepheus();
        }
    };

    public static Cepheus getInstance() {
        return factory.get();
    }

    /**
     * Shared by all app ids, and each register call overwrites it, so only the listener from the
     * most recent call receives results.
     */
    public Chamaeleon listener;
    public Map<String, TouchSession> sessions = new HashMap<>();
    public Map<String, ViewEventForwarder> forwarders = new HashMap<>();

    /**
     * Calling this again with a known appId keeps the existing session and forwarder, so a new
     * sdkAppId is ignored for them while the listener is still replaced.
     */
    public void register(Context context, String appId, int sdkAppId, Chamaeleon listener) {
        this.listener = listener;
        {
            TouchSession session = sessions.get(appId);
            if (session == null) {
                session = new TouchSession(appId, sdkAppId);
                sessions.put(appId, session);
                Cygnus.touchListeners.add(session);
            }
        }
        {
            ViewEventForwarder fwd = forwarders.get(appId);
            if (fwd == null) {
                fwd = new ViewEventForwarder(sdkAppId);
                forwarders.put(appId, fwd);
                Cygnus.viewListeners.add(fwd);
            }
        }
    }

    /**
     * Each instance is taken out of the Cygnus list before its map entry is dropped, because the
     * map holds the only reference to the instance that was added.
     */
    public void unregister(String appId) {
        TouchSession session = sessions.get(appId);
        Cygnus.touchListeners.remove(session);
        sessions.remove(appId);

        ViewEventForwarder fwd = forwarders.get(appId);
        Cygnus.viewListeners.remove(fwd);
        forwarders.remove(appId);
    }

    /**
     * Holds one gesture at a time; a startTime of -1 means no gesture has begun.
     */
    public class TouchSession implements Dorado {

        public int sdkAppId;
        public String tag;
        public long startTime;
        public long elapsed;
        public List<TouchPoint> points;
        public boolean stationary;
        public boolean sensorsOff;
        public final Cepheus owner = Cepheus.this;

        public TouchSession(String tag, int sdkAppId) {
            startTime = -1L;
            points = new ArrayList<>();
            stationary = false;
            sensorsOff = false;
            this.sdkAppId = sdkAppId;
            this.tag = tag;
        }

        public final void reset() {
            startTime = -1L;
            elapsed = 0L;
            points.clear();
            stationary = false;
            sensorsOff = false;
        }

        @Override
        public void onSensorEvent(Draco draco) {
            // Any event whose tag differs from this session's tag is ignored.
            if (!tag.equals(draco.tag)) {
                return;
            }
            // This flag and sensorsOff are set again on every event, so the event that ends the
            // gesture decides which flag is reported.
            stationary = draco.deviceId <= 0;
            // Below API 14 the tool type is not read, so sensorsOff stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                sensorsOff = (draco.toolType == MotionEvent.TOOL_TYPE_UNKNOWN);
            }
            switch (draco.action) {
                case MotionEvent.ACTION_DOWN: {
                    // Clears any gesture that was never finished, so its points do not mix with
                    // the new one.
                    reset();
                    startTime = System.currentTimeMillis();
                    points.add(owner.new TouchPoint(0, draco.x, draco.y, draco.pressure, draco.area));
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    TouchPoint tp;
                    // If a move arrives with no gesture begun, it starts a new gesture and is
                    // stored as a start point (kind 0).
                    if (startTime != -1) {
                        tp = owner.new TouchPoint(2, draco.x, draco.y, draco.pressure, draco.area);
                    } else {
                        reset();
                        tp = owner.new TouchPoint(0, draco.x, draco.y, draco.pressure, draco.area);
                        startTime = System.currentTimeMillis();
                    }
                    points.add(tp);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    elapsed = System.currentTimeMillis() - startTime;
                    points.add(owner.new TouchPoint(1, draco.x, draco.y, draco.pressure, draco.area));
                    List<TouchPoint> sampled = owner.shrinkTouchPointList(points);
                    Lyra lyra = owner.buildLyra(startTime, elapsed, sampled);
                    // Reports flag 2 when the device id was 0 or negative or the tool type was
                    // unknown; otherwise it reports flag 1.
                    if (stationary || sensorsOff) {
                        owner.onTouchEvent(tag, sdkAppId, 2, lyra);
                    } else {
                        owner.onTouchEvent(tag, sdkAppId, 1, lyra);
                    }
                    // Clears the state after reporting, so the next gesture starts empty.
                    reset();
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    // A cancel discards the collected points and reports nothing.
                    reset();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Reports flag 3 and null data to the owner's listener for each view event, whatever view is
     * passed.
     */
    public final class ViewEventForwarder implements ComaBerenices {

        public int sdkAppId;
        public final Cepheus owner = Cepheus.this;

        public ViewEventForwarder(int sdkAppId) {
            this.sdkAppId = sdkAppId;
        }

        @Override
        public void onViewEvent(String appId, View view) {
            owner.listener.onTouchResult(appId, sdkAppId, 3, null);
        }
    }

    /**
     * With no listener set, the result is dropped.
     */
    public void onTouchEvent(String appId, int sdkAppId, int flag, Lyra lyra) {
        if (listener != null) {
            listener.onTouchResult(appId, sdkAppId, flag, lyra);
        }
    }

    public class TouchPoint {

        /**
         * 0 marks a start point, 1 an end point and 2 a move point.
         */
        public final int kind;
        public final float posX;
        public final float posY;
        public final float pressure;
        public final float area;

        public TouchPoint(int kind, float posX, float posY, float pressure, float area) {
            this.kind = kind;
            this.posX = posX;
            this.posY = posY;
            this.pressure = pressure;
            this.area = area;
        }
    }

    /**
     * Lists of eight points or fewer come back as a full copy. For 20 points, first and last are
     * taken out, leaving 18. The step is ceil(18/6)=3, so indexes 1, 4, 7, 10, 13 and 16 are kept,
     * giving 8 points in all. For 9 points, 7 are left, the step is 2, and indexes 1, 3 and 5 give
     * 5 points.
     */
    public ArrayList<TouchPoint> shrinkTouchPointList(List<TouchPoint> points) {
        ArrayList<TouchPoint> sampled = new ArrayList<>();
        if (points.size() <= 8) {
            sampled.addAll(points);
            return sampled;
        }
        TouchPoint last = points.get(points.size() - 1);
        TouchPoint first = points.get(0);
        // Changes the caller's list; TouchSession clears that list with reset right after
        // reporting.
        points.remove(last);
        points.remove(first);
        // keep the first and last point plus roughly six samples in between
        int step = (int)Math.ceil(points.size() / 6.0f);
        sampled.add(first);
        // Starts at 1, so the inner point at index 0 is never sampled.
        for (int i = 1; i < points.size(); i += step) {
            sampled.add(points.get(i));
        }
        sampled.add(last);
        return sampled;
    }

    /**
     * Converts the duration to int. It maps each point kind to an action code: 0 to 1, 1 to 3, 2
     * to 2, 3 to 4, and any other kind to 0. It copies position, pressure and area unchanged.
     */
    public Lyra buildLyra(long startTime, long elapsed, List<TouchPoint> sampledPoints) {
        Lyra lyra = new Lyra();
        {
            lyra.duration = (int)elapsed;
            lyra.startTime = startTime;
            ArrayList<Norma> entries = new ArrayList<>();
            for (TouchPoint p : sampledPoints) {
                Norma norma = new Norma();
                switch (p.kind) {
                    case 0: {
                        norma.action = 1;
                        break;
                    }
                    case 1: {
                        norma.action = 3;
                        break;
                    }
                    case 2: {
                        norma.action = 2;
                        break;
                    }
                    case 3: {
                        norma.action = 4;
                        break;
                    }
                    default: {
                        norma.action = 0;
                        break;
                    }
                }
                norma.x = p.posX;
                norma.y = p.posY;
                norma.pressure = p.pressure;
                norma.area = p.area;
                entries.add(norma);
            }
            lyra.points = entries;
        }
        return lyra;
    }
}
