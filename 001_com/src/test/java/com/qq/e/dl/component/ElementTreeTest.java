/*
 * Builds element trees from template JSON and data through TemplateManager and BindContext, then
 * checks what reaches the Android views. build loads a template under the name "t" and binds it to
 * a JSON object. show is used when layout or touch position matters: it hosts the root at a given
 * size inside a 300 x 300 frame in the activity and idles the looper so layout runs. Gesture and
 * animation results are read from view translations and from the child filter, which each test
 * sets to record or refuse the gestures a tree reports. Elements of unknown type are dropped
 * during building.
 */
package com.qq.e.dl.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.dl.Context2;
import com.qq.e.dl.component.host.LoadCallback;
import com.qq.e.dl.expression.ValueFactory;
import com.qq.e.dl.k.view.ContainerComponent;
import com.qq.e.dl.template.TemplateManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Templates built into element trees: binding, layout, drawing, gestures, state and actions,
 * animations. Lengths are in pixels ("d"): ValueFactory caches a plain number's dp conversion for
 * every later test.
 */
@RunWith(RobolectricTestRunner.class)
public class ElementTreeTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A Context2 wraps this test's activity, and a view-state callback set on it hears from the
     * elements built with it.
     */
    private final Context2 context = new Context2(activity);

    private static ContainerComponent build(Context2 context, String template, String data) throws Exception {
        TemplateManager manager = new TemplateManager();
        // The template is parsed under the name "t" and its definition is bound to the data. The
        // cast holds because every template here starts with a Frame.
        return (ContainerComponent) new BindContext(context)
                .build(manager.loadTemplate("t", template).definition, new JSONObject(data));
    }

    /** Shows the root at width x height in a 300 x 300 host in the activity and lays it out. */
    private void show(BaseElement root, int width, int height) {
        FrameLayout host = new FrameLayout(activity);
        // The host's layout params set the root's own size, while the 300 x 300 host gives
        // percentage sizes and drag bounds a fixed parent.
        host.addView(root.getView(), new FrameLayout.LayoutParams(width, height));
        activity.setContentView(host, new ViewGroup.LayoutParams(300, 300));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void bindsPropertiesAndReappliesOnlyChangedData() throws Exception {
        List<String> states = new ArrayList<>();
        // Each entry is the view's tag and its display state, so "c:1" below comes from the child
        // tagged "c".
        context.setViewStateCallback((view, state) -> states.add(view.getTag() + ":" + state));
        ContainerComponent root = build(context, "{\"1\":\"Frame\",\"2\":[{\"1\":\"Frame\",\"17\":\"${a}\",\"15\":\"${vis}\","
                + "\"26\":\"${shown}\",\"42\":30,\"49\":[2,3],\"48\":\"5d\",\"40\":\"7d\",\"viewTag\":\"c\"},{\"1\":\"Unknown\"}]}",
                "{\"a\":0.5,\"vis\":0,\"shown\":1}");
        // The "Unknown" element is dropped, which leaves one child.
        assertEquals(1, root.getChildCount());
        View child = root.getChild(0).getView();
        assertEquals(0.5f, child.getAlpha(), 0f);
        assertEquals(30f, child.getRotation(), 0f);
        assertEquals(3f, child.getScaleY(), 0f);
        assertEquals(5f, child.getTranslationY(), 0f);
        assertEquals(7f, child.getPivotX(), 0f);
        assertEquals(Arrays.asList("c:1"), states);

        // Resetting the alpha by hand first shows whether applyData writes it again.
        child.setAlpha(1f);
        root.applyData(new JSONObject("{\"a\":0.5,\"vis\":1,\"shown\":1}"));
        // Only the visibility changed, so the alpha and display state are not applied again.
        assertEquals(1f, child.getAlpha(), 0f);
        assertEquals(View.INVISIBLE, child.getVisibility());
        assertEquals(1, states.size());

        LoadCallback callback = new LoadCallback() {
        };
        root.setCallback(callback);
        // A callback set on the container is handed down to its children.
        assertSame(callback, root.getChild(0).getCallback());
    }

    @Test
    public void sizesMarginsPaddingAndAspectRatioReachViews() throws Exception {
        ContainerComponent root = build(context, "{\"1\":\"Frame\",\"6\":\"10d\",\"2\":["
                + "{\"1\":\"Frame\",\"3\":\"50e\",\"4\":\"20d\",\"5\":[\"4d\",\"6d\",0,0]},"
                + "{\"1\":\"Frame\",\"3\":0,\"4\":\"30d\",\"7\":2}]}", "{}");
        // Worked layout: the root's padding is 10, so a's left is 10 + 4 = 14 and its top is 10 +
        // 6 = 16. Its width is 50% of the 200 px root, which is 100. b has width 0 and height 30,
        // and the 2 scales that height to a width of 60.
        show(root, 200, 100);
        View a = root.getChild(0).getView(), b = root.getChild(1).getView();
        assertEquals(10, root.getView().getPaddingTop());
        assertEquals(14, a.getLeft());
        assertEquals(16, a.getTop());
        assertEquals(100, a.getWidth());
        assertEquals(20, a.getHeight());
        assertEquals(60, b.getWidth());
        assertEquals(30, b.getHeight());
    }

    @Test
    public void paintsFillUnderChildrenAndStrokeOverThem() throws Exception {
        ContainerComponent root = build(context, "{\"1\":\"Frame\",\"18\":\"#ff0000\",\"16\":\"#0000ff\",\"19\":\"4d\",\"20\":\"8d\","
                + "\"21\":[{\"22\":6,\"23\":\"trail\",\"25\":{\"tvt\":1,\"tvc\":\"#ffff00\"}}],"
                + "\"2\":[{\"1\":\"Frame\",\"3\":-1,\"4\":-1,\"18\":\"#00ff00\"}]}", "{}");
        root.setChildFilter((element, config) -> true);
        View view = root.getView();
        // The root is measured and laid out by hand at 100 x 100, so no host is needed for
        // drawing.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        final List<Integer> colours = new ArrayList<>();
        // Instead of drawing, the canvas records the paint colour of each rectangle and path, in
        // order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                colours.add(paint.getColor());
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                colours.add(paint.getColor());
            }
        };
        view.draw(canvas);
        // Root fill, child fill, the trail layer handed on to the child, root stroke, root trail.
        assertEquals(Arrays.asList(Color.RED, Color.GREEN, Color.YELLOW, Color.BLUE, Color.YELLOW), colours);

        // A radial gradient without its centre and radius is still filled.
        View radial = build(context, "{\"1\":\"Frame\",\"37\":[[\"#ff0000\",\"#0000ff\"],5]}", "{}").getView();
        radial.layout(0, 0, 100, 100);
        colours.clear();
        radial.draw(canvas);
        assertEquals(1, colours.size());
    }

    @Test
    public void swipeReachesFilterWithTouchedZIndexWhileDragStaysInBounds() throws Exception {
        // Dragging right is limited to 170 px off the host's right edge: 300 - 100 - 170 = 30.
        ContainerComponent root = build(context, "{\"1\":\"Frame\",\"21\":[{\"22\":4,\"23\":\"swipe\","
                + "\"25\":{\"cr\":\"50d\",\"as\":[0,90],\"dg\":1,\"dd\":1,\"da\":[null,null,null,170]}}],"
                + "\"2\":[{\"1\":\"Frame\",\"3\":-1,\"4\":-1,\"45\":7}]}", "{}");
        List<String> accepted = new ArrayList<>();
        // Only gestures reported on the root are accepted. Each is recorded with its name and the
        // compoId in its data, which carries the touched child's value 7.
        root.setChildFilter((element, config) -> element == root && accepted.add(config.name + ":" + config.data.opt("compoId")));
        show(root, 100, 100);
        View view = root.getView();
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        touch(view, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 50);
        // The 80 px move would take the view to 80, but the drag bounds stop it at 30.
        touch(view, MotionEvent.ACTION_MOVE, at[0] + 130, at[1] + 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30f, view.getTranslationX(), 0f);
        // The swipe is not reported while the finger is still down.
        assertTrue(accepted.isEmpty());
        touch(view, MotionEvent.ACTION_UP, at[0] + 130, at[1] + 55);
        // Lifting the finger ends the swipe, and the filter hears it exactly once.
        assertEquals(Arrays.asList("swipe:7"), accepted);
    }

    /** A one-way drag (dd 6: rightwards only) stops at the origin; a scratch without a radius takes touches. */
    @Test
    public void oneWayDragStopsAtOriginAndScratchNeedsNoRadius() throws Exception {
        ContainerComponent root = build(context, "{\"1\":\"Frame\",\"21\":[{\"22\":4,\"23\":\"swipe\","
                + "\"25\":{\"cr\":\"50d\",\"as\":[0,90],\"dg\":1,\"dd\":6}},{\"22\":7,\"23\":\"scratch\",\"25\":{\"et\":50}}]}", "{}");
        // The filter refuses everything, yet the drag still moves the view.
        root.setChildFilter((element, config) -> false);
        show(root, 100, 100);
        View view = root.getView();
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        touch(view, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 50);
        touch(view, MotionEvent.ACTION_MOVE, at[0] + 80, at[1] + 50);
        shadowOf(Looper.getMainLooper()).idle();
        // A 30 px move to the right is followed in full.
        assertEquals(30f, view.getTranslationX(), 0f);
        // Moving 40 px left of the starting point would give -40, which is clamped to 0.
        touch(view, MotionEvent.ACTION_MOVE, at[0] + 10, at[1] + 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, view.getTranslationX(), 0f);
    }

    @Test
    public void slideInReportsItsGestureWhenItEnds() throws Exception {
        ContainerComponent root = build(context, "{\"1\":\"Frame\",\"21\":[{\"22\":5,\"23\":\"in\"}]}", "{}");
        List<String> accepted = new ArrayList<>();
        root.setChildFilter((element, config) -> accepted.add(config.name));
        // The slide-in starts as soon as the tree is built, with no host or layout, so the view is
        // offset at once.
        assertTrue(root.getView().getTranslationX() > 0f);
        // 400 ms of idle time lets the slide finish, after which it is reported through the
        // filter.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(0f, root.getView().getTranslationX(), 0f);
        assertEquals(Arrays.asList("in"), accepted);
    }

    @Test
    public void stateListenersAndActionsFollowVisibilityOfAncestors() throws Exception {
        ContainerComponent root = build(context, "{\"1\":\"Frame\",\"2\":[{\"1\":\"Frame\",\"61\":["
                + "{\"62\":0,\"63\":\"show\",\"64\":{\"u\":\"${url}\"}},{\"62\":2,\"63\":\"hide\"}]}]}",
                "{\"url\":\"http://a\"}");
        BaseElement child = root.getChild(0);
        List<String> actions = new ArrayList<>(), states = new ArrayList<>();
        child.addActionListener((element, action) -> actions.add(action.type + ":" + action.dataObject.optString("u")));
        child.addStateListener((element, state, target) -> states.add(state + ">" + target));
        show(root, 100, 100);
        // Showing the tree moves the child from state -1 to 0 and runs its state-0 action, with
        // ${url} bound into the action's data.
        assertEquals(Arrays.asList("-1>0"), states);
        assertEquals(Arrays.asList("0:http://a"), actions);

        // Hiding the root is passed down to the child, which moves to state 2 and runs its state-2
        // action. That action has no data, so "u" reads as empty.
        root.setVisibility(2);
        assertEquals(Arrays.asList("-1>0", "0>2"), states);
        assertEquals(Arrays.asList("0:http://a", "2:"), actions);
    }

    @Test
    public void translationAnimationMovesInPixelsAndParentFractions() throws Exception {
        ContainerComponent root = build(context, "{\"1\":\"Frame\",\"2\":[{\"1\":\"Frame\",\"3\":\"20d\",\"4\":\"20d\","
                + "\"27\":[{\"28\":\"translation\",\"30\":[0,\"40d\",0,\"50f\"],\"31\":100},{\"28\":\"spin\",\"30\":[0,1]}]}]}", "{}");
        BaseElement child = root.getChild(0);
        // The unknown "spin" animation is dropped, which leaves one value expression.
        assertEquals(1, child.getValueExprs().size());
        show(root, 200, 100);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The child moves 40 px along x, and along y it moves 50% of the parent's 100 px height,
        // which is 50 px. The 300 ms idle lets the animation finish.
        assertEquals(40f, child.getView().getTranslationX(), 0f);
        assertEquals(50f, child.getView().getTranslationY(), 0f);
    }

    @Test
    public void sizeParamsReportOnlyRealChangesAndResolvePercentagesAgainstTheParent() {
        SizeParams sp = new SizeParams();
        // A key that is not a size property is refused and reports no change.
        assertFalse(sp.handleProperty("17", ValueFactory.createConstant(1)));
        assertTrue(sp.handleProperty("3", ValueFactory.createConstant("50e")));
        assertTrue(sp.handleProperty("4", ValueFactory.createConstant("25f")));
        assertTrue(sp.handleProperty("5", ValueFactory.createConstant("10d")));
        sp.resetChanged();
        // Worked: 50% of the parent width 200 is 100, and 25% of the parent height 400 is also
        // 100. The 10 px margin shows up as the bottom margin.
        assertTrue(sp.update(200, 400));
        assertTrue(sp.isChanged());
        assertEquals(100, sp.getWidth());
        assertEquals(100, sp.getHeight());
        assertEquals(10, sp.getBottomMargin());
        // The same parent size again reports no change.
        assertFalse(sp.update(200, 400));
        // Only the height follows the parent's height.
        assertTrue(sp.update(200, 800));
        assertEquals(200, sp.getHeight());

        SizeParams fixed = new SizeParams();
        // With nothing set the width is wrap content, and -1 maps to match parent.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, fixed.getWidth());
        fixed.handleProperty("3", ValueFactory.createConstant(-1));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, fixed.getWidth());
        // Nothing here depends on the parent, so an update reports no change.
        assertFalse(fixed.update(300, 300));
    }
}
