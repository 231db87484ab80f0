/*
 * Sends touch events through a real Activity's decor view, checking that a window watched by
 * Cygnus and registered with Cepheus gets one callback per finished gesture. Each callback carries
 * the app id, the sdk id, a flag and a Lyra of sampled points. setUp watches the window first and
 * then registers, and tearDown unregisters so the shared Cepheus instance holds no registration
 * between tests. View events sent to Cygnus.viewListeners give a callback with flag 3 and no Lyra.
 * After unregister, neither gestures nor listeners reach the callback.
 */
package com.tencent.turingfd.sdk.ams.au;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Touch capture: touches dispatched to a watched Activity window, through Cygnus and Cepheus. */
@RunWith(RobolectricTestRunner.class)
public class CepheusTest {

    /**
     * Each entry keeps the callback's four arguments in the order they were passed.
     */
    private final List<Object[]> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Cygnus.watch(activity.getWindow(), "app");
        Cepheus.getInstance().register(activity, "app", 7,
                (appId, sdkAppId, flag, lyra) -> results.add(new Object[] {appId, sdkAppId, flag, lyra}));
    }

    @After
    public void tearDown() {
        Cepheus.getInstance().unregister("app");
    }

    /** Dispatches a touch of a finger on a touch screen (device id 1), or of an unknown tool on device 0. */
    private void touch(int action, float x, boolean finger) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = finger ? MotionEvent.TOOL_TYPE_FINGER : MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = 5;
        coords.pressure = 0.5f;
        // One pointer at y 5; the finger choice sets both the tool type and the device id argument
        // of obtain.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, finger ? 1 : 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        // Sent through the decor view so that whatever Cygnus installed on the window sees the
        // event.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // The event is returned to the pool only after dispatch has finished with it.
        event.recycle();
    }

    /**
     * Twelve events: down at x 0, ten moves from 1 to 10, and up at 11.
     */
    private void gesture() {
        touch(MotionEvent.ACTION_DOWN, 0, true);
        for (int x = 1; x <= 10; x++) {
            touch(MotionEvent.ACTION_MOVE, x, true);
        }
        touch(MotionEvent.ACTION_UP, 11, true);
    }

    @Test
    public void capturesGesturesAndViewEventsUntilUnregistered() {
        gesture();
        // A finished finger gesture gives exactly one callback, with flag 1.
        assertEquals(1, results.size());
        assertEquals("app", results.get(0)[0]);
        assertEquals(7, results.get(0)[1]);
        assertEquals(1, results.get(0)[2]);
        Lyra lyra = (Lyra) results.get(0)[3];
        assertTrue(lyra.startTime > 0);
        // 12 points: the first, every second one of the ten between them from the second on, the last
        StringBuilder points = new StringBuilder();
        for (Norma norma : lyra.points) {
            points.append(norma.action).append('@').append((int) norma.x).append(' ');
        }
        assertEquals("1@0 2@2 2@4 2@6 2@8 2@10 3@11 ", points.toString());

        // A gesture ended by ACTION_CANCEL produces no callback, so the count stays at 1.
        touch(MotionEvent.ACTION_DOWN, 0, true);
        touch(MotionEvent.ACTION_MOVE, 1, true);
        touch(MotionEvent.ACTION_CANCEL, 1, true);
        assertEquals(1, results.size());

        // Each listener is called directly, as a view event would call it; the callback gets flag
        // 3 and a null Lyra.
        for (ComaBerenices listener : Cygnus.viewListeners) {
            listener.onViewEvent("app", activity.getWindow().getDecorView());
        }
        assertEquals(2, results.size());
        assertEquals(7, results.get(1)[1]);
        assertEquals(3, results.get(1)[2]);
        assertNull(results.get(1)[3]);

        Cepheus.getInstance().unregister("app");
        gesture();
        // Unregistering also removes the listeners, and the gesture sent afterwards is not
        // reported.
        assertTrue(Cygnus.viewListeners.isEmpty());
        assertEquals(2, results.size());
    }

    @Test
    public void moveWithoutDownStartsGestureAndUnknownToolReportsFlag2() {
        // A move with no down before it starts a gesture, recorded with the down action 1; the
        // unknown tool on device 0 is reported with flag 2.
        touch(MotionEvent.ACTION_MOVE, 3, false);
        touch(MotionEvent.ACTION_UP, 4, false);
        assertEquals(1, results.size());
        assertEquals(2, results.get(0)[2]);
        List<Norma> points = ((Lyra) results.get(0)[3]).points;
        assertEquals(2, points.size());
        assertEquals(1, points.get(0).action);
        assertEquals(3, points.get(1).action);
    }
}
