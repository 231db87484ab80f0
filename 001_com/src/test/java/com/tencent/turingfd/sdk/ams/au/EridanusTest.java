package com.tencent.turingfd.sdk.ams.au;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The accessibility hook on API 35: one pre-draw, nothing installed, drawing goes on. */
@RunWith(RobolectricTestRunner.class)
public class EridanusTest {

    @Test
    public void installsNothingOnApi35() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        ViewTreeObserver observer = decor.getViewTreeObserver();
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(observer, "hasOnPreDrawListeners"));
        Cygnus.watch(activity.getWindow(), "app");
        assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(observer, "hasOnPreDrawListeners"));

        // dispatchOnPreDraw answers whether a listener cancelled the draw
        assertFalse(observer.dispatchOnPreDraw());
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(observer, "hasOnPreDrawListeners"));
        Object controller = decor.getViewRootImpl().getAccessibilityInteractionController();
        assertFalse(ReflectionHelpers.getField(controller, "mHandler") instanceof Equuleus);
    }
}
