/*
 * A one-time pre-draw listener that uses reflection to reach the window's view root, then that
 * root's accessibility interaction controller, then the controller's mHandler field. It replaces
 * that handler with an Equuleus built from the original handler, its looper, the window, the
 * callback and the tag. If any step fails or finds nothing, it leaves the handler as it was and
 * lets drawing go on.
 */
package com.tencent.turingfd.sdk.ams.au;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Eridanus implements ViewTreeObserver.OnPreDrawListener {

    public final Window window;
    public final String tag;
    public final ComaBerenices callback;

    public Eridanus(Window window, String tag, ComaBerenices callback) {
        this.window = window;
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public boolean onPreDraw() {
        try {
            // The listener removes itself first, so the swap is tried only once for each
            // registration, even if a later step throws.
            window.getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
            Object viewRootImpl = null;
            // The view root is looked up only below API R; on R and later it stays null and the
            // method returns early.
            if (Auriga.getSdkInt() < Build.VERSION_CODES.R) {
                try {
                    Method method = window.getClass().getDeclaredMethod(
                            "getViewRootImpl"
                    );
                    method.setAccessible(true);
                    viewRootImpl = method.invoke(window);
                } catch (Throwable e) {
                    // ignore
                }
            }
            if (viewRootImpl == null) {
                return true;
            }
            Object aic = null;
            try {
                Method method = viewRootImpl.getClass().getDeclaredMethod(
                        "getAccessibilityInteractionController"
                );
                method.setAccessible(true);
                aic = method.invoke(viewRootImpl);
            } catch (Throwable e) {
                // ignore
            }
            if (aic == null) {
                return true;
            }
            Object handler = null;
            try {
                Field f = aic.getClass().getDeclaredField(
                        "mHandler"
                );
                f.setAccessible(true);
                handler = f.get(aic);
            } catch (Throwable e) {
                // ignore
            }
            // Skips a handler that is already an Equuleus, so the wrapper is never wrapped again.
            if (handler != null && !(handler instanceof Equuleus)) {
                Looper looper = null;
                try {
                    Method method = handler.getClass().getMethod(
                            "getLooper"
                    );
                    method.setAccessible(true);
                    looper = (Looper)method.invoke(handler);
                } catch (Throwable e) {
                    // ignore
                }
                if (looper != null) {
                    // If the field holds an object that is not a Handler, this cast throws, the
                    // outer catch absorbs it, and the field stays unchanged.
                    Equuleus wrapper = new Equuleus((Handler)handler, window, looper, callback, tag);
                    Field f = aic.getClass().getDeclaredField(
                            "mHandler"
                    );
                    f.setAccessible(true);
                    f.set(aic, wrapper);
                }
            }
        } catch (Throwable e) {
            // ignore
        }
        // The method always returns true, so it never cancels the draw.
        return true;
    }
}
