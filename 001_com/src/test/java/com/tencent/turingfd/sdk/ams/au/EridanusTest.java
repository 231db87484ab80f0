package com.tencent.turingfd.sdk.ams.au;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The accessibility hook: on API 35 one pre-draw, nothing installed, drawing goes on; below API 30
 * the wrapped handler passes messages on and tells the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class EridanusTest {

    @Test
    public void installsNothingOnApi35() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        ViewTreeObserver observer = decor.getViewTreeObserver();
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(observer, "hasOnPreDrawListeners"));
        // Watching adds one pre-draw listener; the first pre-draw removes it and does not cancel
        // the draw.
        Cygnus.watch(activity.getWindow(), "app");
        assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(observer, "hasOnPreDrawListeners"));

        // dispatchOnPreDraw answers whether a listener cancelled the draw
        assertFalse(observer.dispatchOnPreDraw());
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(observer, "hasOnPreDrawListeners"));
        Object controller = decor.getViewRootImpl().getAccessibilityInteractionController();
        // On this API level the interaction controller keeps its own handler.
        assertFalse(ReflectionHelpers.getField(controller, "mHandler") instanceof Equuleus);
    }

    /**
     * Below API 30 Eridanus puts the wrapper in place; on API 35 the field only takes the
     * platform's own handler type, so the wrapper is built here as Eridanus builds it.
     */
    @Test
    public void wrappedHandlerPassesDirectlyHandledMessagesOnAndTellsTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        Handler original = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                heard.add("original " + msg.what);
            }
        };
        // The arguments follow the order Eridanus uses: original handler, window, looper,
        // callback, appId.
        Equuleus hook = new Equuleus(original, activity.getWindow(), original.getLooper(),
                (appId, view) -> heard.add("view " + appId + " " + (view == activity.getWindow().getDecorView())), "app");
        // A message sent straight to the hook reaches the original handler first, then the
        // callback with the decor view.
        hook.handleMessage(Message.obtain(hook, 7));
        assertEquals(Arrays.asList("original 7", "view app true"), heard);
    }
}
