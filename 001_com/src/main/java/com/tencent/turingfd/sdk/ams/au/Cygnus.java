package com.tencent.turingfd.sdk.ams.au;

import android.view.MotionEvent;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches windows: every touch dispatched to a watched window reaches each touch listener as a
 * Draco, and the window's view events reach each view listener.
 */
public final class Cygnus {

    /**
     * Copy-on-write lists, so listeners can be added or removed while a touch is being handed out.
     */
    public static final List<Dorado> touchListeners = new CopyOnWriteArrayList<>();
    public static final List<ComaBerenices> viewListeners = new CopyOnWriteArrayList<>();

    /**
     * Starts watching the window for the tag (an appId); the host app calls this once its content
     * is set. Touches go on to the window's own callback unchanged.
     */
    public static void watch(final Window window, final String tag) {
        // Call once per window: a second call wraps the first proxy, and every touch then reaches
        // the listeners twice.
        final Window.Callback original = window.getCallback();
        // The proxy implements Window.Callback, so every callback method, as well as equals,
        // hashCode and toString, goes through the handler below.
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[] {Window.Callback.class}, (proxy, method, args) -> {
                    if ("dispatchTouchEvent".equals(method.getName())) {
                        // Only the first pointer's position and tool type are read; getX and getY
                        // are in the window's coordinates, not raw screen points.
                        MotionEvent event = (MotionEvent) args[0];
                        Draco draco = new Draco();
                        draco.tag = tag;
                        draco.deviceId = event.getDeviceId();
                        draco.toolType = event.getToolType(0);
                        draco.action = event.getActionMasked();
                        draco.x = event.getX();
                        draco.y = event.getY();
                        draco.pressure = event.getPressure();
                        draco.area = event.getSize();
                        // Listeners run on the dispatching thread before the window's own callback
                        // sees the event, so a slow listener delays the touch.
                        for (Dorado listener : touchListeners) {
                            listener.onSensorEvent(draco);
                        }
                    }
                    try {
                        // Passes every call on with its arguments unchanged, so the window behaves
                        // as before.
                        return method.invoke(original, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflection wrapper so callers see the original callback's
                        // exception.
                        throw e.getCause();
                    }
                }));
        // The pre-draw listener goes on the decor view; its view events are handed to every view
        // listener.
        window.getDecorView().getViewTreeObserver().addOnPreDrawListener(new Eridanus(window, tag, (appId, view) -> {
            for (ComaBerenices listener : viewListeners) {
                listener.onViewEvent(appId, view);
            }
        }));
    }
}
