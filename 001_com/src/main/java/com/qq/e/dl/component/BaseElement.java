/*
 * Builds one element from template data and keeps it in step with JSON data. bind() parses
 * expressions, applies the template constants, stores the JSON bindings, gesture configs and
 * actions, then calls applyData(). applyData() evaluates each binding and sends changed values
 * through tryHandle, trying the property switch, then propertyStore, then padding, before
 * refreshing the core component once. View-level setters act on getView(), which is null here, and
 * layer setters invalidate only when the LayerGroup reports a change. Gesture configs exist only
 * after bind, so setChildFilter must come after bind for a TouchDispatcher to be built.
 */
package com.qq.e.dl.component;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.qq.e.comm.plugin.core.SdkManager;
import com.qq.e.dl.Context2;
import com.qq.e.dl.ViewStateCallback;
import com.qq.e.dl.animation.ExprParser;
import com.qq.e.dl.animation.ValueExpr;
import com.qq.e.dl.drawing.ChangeObserver;
import com.qq.e.dl.drawing.LayerGroup;
import com.qq.e.dl.k.gesture.GestureConfig;
import com.qq.e.dl.k.gesture.TouchDispatcher;
import com.qq.e.dl.component.host.ElementHost;
import com.qq.e.dl.component.host.LoadCallback;
import com.qq.e.dl.k.view.BaseComponent;
import com.qq.e.dl.k.view.ContainerComponent;
import com.qq.e.dl.data.ActionSet;
import com.qq.e.dl.data.TemplateData;
import com.qq.e.dl.expression.ConstantValue;
import com.qq.e.dl.expression.Evaluable;
import com.qq.e.dl.expression.JsonValue;
import com.qq.e.dl.expression.ValueFactory;
import com.qq.e.dl.expression.ValueUtils;
import com.qq.e.dl.template.ActionData;
import com.qq.e.dl.template.ComponentData;
import com.qq.e.dl.template.ElementData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base for template-driven elements: bind() reads ElementData and then JSON data, routes each
 * property id to applyProperty, propertyStore or padding, and drives a core component plus
 * an optional View.
 */
public abstract class BaseElement<T extends BaseComponent> implements ElementHost {
    /**
     * Handed to ActionSet together with this element in addActionListener; at most one listener is
     * ever installed.
     */
    public interface ActionListener {
        void onAction(BaseElement element, TemplateData action);
    }

    public interface ChildFilter {
        boolean accept(BaseElement element, GestureConfig config);
    }

    public interface Factory {
        BaseElement create(Context2 context);
    }

    /**
     * state is the previous combined level and targetState the new one; on the first transition
     * the previous level is -1.
     */
    public interface StateListener {
        void onStateTransition(BaseElement element, int state, int targetState);
    }
    protected final Context2 context;
    protected final LayerGroup layers;
    /**
     * Last handler in tryHandle's chain, so it only sees ids that applyProperty and propertyStore
     * both rejected.
     */
    protected final EventHandler padding;
    /**
     * Second handler in tryHandle's chain; it only sees ids that applyProperty did not take.
     */
    protected final SizeParams propertyStore;
    /**
     * Not assigned in this class; a subclass must set it before bind, because bind and applyData
     * call refreshCore, which dereferences it, as do applySize, setBounds, getWidth and getHeight.
     */
    protected T core;
    protected ContainerComponent parent;
    protected LoadCallback callback;
    private List<ValueExpr> valueExprs;
    private final List<GestureConfig> gestureConfigs;
    private ChildFilter childFilter;
    private TouchDispatcher touchDispatcher;
    private List<TemplateData> actions;
    private ActionSet actionSet;
    private List<StateListener> stateListeners;
    /**
     * Property id to JSON expression, read by applyData each time data arrives.
     */
    private Map<String, JsonValue> dataBindings;
    /**
     * Last constant applied for each bound id; while empty, applyData takes its apply-everything
     * path and bind forces a core refresh.
     */
    private final Map<String, ConstantValue> resolvedValues;
    /**
     * currentState starts at -1, outside the 0..2 range computeInheritedLevel returns, so the
     * first onStateChanged always notifies listeners.
     */
    private int currentState, zIndex;
    // 0 visible, 1 invisible, 2 gone
    protected int visibility;
    /**
     * Static, so it is read from the SDK config once per process on the first id 47 and shared by
     * every element; it is true when "skbtsc" is anything but 1, and a missing key defaults to 1,
     * which keeps stroke colours loading.
     */
    private static Boolean skipBtscFlag;

    public BaseElement(Context2 context) {
        this.padding = new EventHandler();
        // Starts as an empty list so applyData can loop over actions even when the template
        // supplies none.
        this.actions = Collections.emptyList();
        this.currentState = -1;
        this.visibility = 0;
        this.propertyStore = new SizeParams();
        this.context = context;
        this.resolvedValues = new HashMap<>();
        this.gestureConfigs = new ArrayList<>(2);
        this.layers = new LayerGroup();
    }

    /**
     * Forwards the raw id 26 value with the view; nothing happens without both a view and a
     * ViewStateCallback.
     */
    private final void notifyDisplay(int state) {
        View view = getView();
        if (null != view) {
            ViewStateCallback cb = context.getViewStateCallback();
            if (null != cb) {
                cb.onStateChanged(view, state);
            }
        }
    }

    /**
     * A null component array keeps the existing configs; otherwise the final list is cleared and
     * refilled in place, so holders of getGestureConfigs see the new contents.
     */
    private void loadGestureConfigs(ElementData elementData) {
        ComponentData[] components = elementData.components;
        if (null != components) {
            if (gestureConfigs.size() > 0) {
                gestureConfigs.clear();
            }
            for (ComponentData cd : components) {
                gestureConfigs.add(new GestureConfig(cd));
            }
        }
    }

    /**
     * A null array keeps the current list, which is the initial empty list unless an earlier bind
     * replaced it.
     */
    private void loadActions(ActionData[] actions) {
        if (null != actions) {
            this.actions = new ArrayList<>(actions.length);
            for (ActionData action : actions) {
                this.actions.add(new TemplateData(action));
            }
        }
    }

    /**
     * Takes the highest level among the passed View state, this element and its ancestors. The
     * state arrives as a View constant (GONE, INVISIBLE), while the levels use 0..2. Example: own
     * level 0 and state INVISIBLE give 1; an ancestor at level 2 then raises it to 2 and stops the
     * walk.
     */
    private int computeInheritedLevel(int state) {
        if (View.GONE == state || 2 == visibility) {
            return 2;
        }
        int result = visibility;
        if (View.INVISIBLE == state) {
            result = 1;
        }
        BaseElement parent = this;
        while (null != (parent = parent.getParent())) {
            int next = parent.getVisibility();
            if (next > result) {
                result = next;
                if (2 == result) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Constants are applied before any data in bind, so a binding for the same id later overwrites
     * them.
     */
    private void registerValues(ElementData elementData) {
        if (null == elementData) {
            return;
        }
        Map<String, ConstantValue> constants = elementData.constants;
        if (null != constants && constants.size() > 0) {
            for (Map.Entry<String, ConstantValue> entry : constants.entrySet()) {
                tryHandle(entry.getKey(), entry.getValue());
            }
        }
    }

    private boolean tryHandle(String id, Evaluable value) {
        // Handlers are tried in a fixed order and the first one that accepts the id wins, so an id
        // known to applyProperty never reaches propertyStore or padding.
        return applyProperty(id, value) || propertyStore.handleProperty(id, value) || padding.handleProperty(id, value);
    }

    private final void applyPivotX(int pivotX) {
        View view = getView();
        if (null != view) {
            view.setPivotX(pivotX);
        }
    }

    private final void applyPivotY(int pivotY) {
        View view = getView();
        if (null != view) {
            view.setPivotY(pivotY);
        }
    }

    private void invalidateView() {
        View view = getView();
        if (null != view) {
            view.invalidate();
        }
    }

    public final void setAlpha(float value) {
        View view = getView();
        if (null != view) {
            view.setAlpha(value);
        }
    }

    public final void setSize(int w, int h) {
        applySize(w, h);
    }

    public final void draw(Canvas canvas) {
        onDraw(canvas);
    }

    /**
     * Recomputes the combined level on every View change, but listeners hear only real
     * transitions, and currentState advances only after all of them are told.
     */
    public final void onStateChanged(View changedView, int visibility) {
        if (null == stateListeners || stateListeners.size() <= 0) {
            return;
        }
        int state = computeInheritedLevel(visibility);
        if (state == currentState) {
            return;
        }
        for (StateListener stateListener : stateListeners) {
            stateListener.onStateTransition(this, currentState, state);
        }
        currentState = state;
    }

    /**
     * Constants go first so that data-bound values win. Gesture configs and actions are loaded
     * before applyData so they are bound to the same JSON.
     */
    public void bind(ElementData elementData, BindContext bindContext, JSONObject data) {
        valueExprs = ExprParser.parse(elementData.expressions, this);
        registerValues(elementData);
        dataBindings = elementData.bindings;
        loadGestureConfigs(elementData);
        loadActions(elementData.actions);
        applyData(data);
        // data没有传入的话，需要refresh一下core
        if (0 == resolvedValues.size()) {
            refreshCore();
        }
    }

    /**
     * Builds the dispatcher only if bind has already loaded gesture configs; a filter set earlier
     * is stored but not used until this is called again.
     */
    public void setChildFilter(ChildFilter childFilter) {
        this.childFilter = childFilter;
        initTouchDispatcher();
    }

    /**
     * Ignored once an ActionSet exists. If the template had no actions, none is created, so a
     * later call can still install one.
     */
    public void addActionListener(ActionListener listener) {
        if (null == listener || null != actionSet) {
            return;
        }
        if (null != actions && actions.size() > 0) {
            actionSet = new ActionSet(this, listener);
            actionSet.setActions(actions);
        }
    }

    public void addStateListener(StateListener listener) {
        if (null == listener) {
            return;
        }
        if (null == stateListeners) {
            stateListeners = new ArrayList<>();
        }
        stateListeners.add(listener);
    }

    public void addObserver(ChangeObserver observer) {
        if (null != observer) {
            layers.addLayer(observer);
        }
    }

    public final void setParent(ContainerComponent parent) {
        this.parent = parent;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * A null axis leaves that scale unchanged; nothing happens without a view.
     */
    public final void setScale(Float x, Float y) {
        View view = getView();
        if (null != view) {
            if (null != x) {
                view.setScaleX(x);
            }
            if (null != y) {
                view.setScaleY(y);
            }
        }
    }

    @Override
    public void handleAttribute(String attr, JSONObject data) {
    }

    /**
     * Forwards to setBounds, which ignores calls where the size did not change.
     */
    public final void layout(boolean sizeChanged, int l, int t, int r, int b) {
        setBounds(sizeChanged, l, t, r, b);
    }

    public void setCornerRadii(int[] values) {
        if (layers.setCornerRadii(values)) {
            invalidateView();
        }
    }

    protected void setGradientParams(Object[] values) {
        if (layers.setGradientParams(values)) {
            invalidateView();
        }
    }

    /**
     * Returns true for every listed id even when there is no view or parsing yields null, so those
     * ids never reach propertyStore or padding. Any other id returns false and moves on to the
     * next handler.
     */
    protected boolean applyProperty(String id, Evaluable rawValue) {
        boolean result = true;
        switch (id) {
            case "17":
                setAlpha(rawValue.getFloat());
                break;
            case "40":
                applyPivotX(rawValue.getInt());
                break;
            case "41":
                applyPivotY(rawValue.getInt());
                break;
            case "48":
                Pair<Float, Float> translation = ValueUtils.parseSize(rawValue);
                if (null != translation) {
                    setTranslation(translation.first, translation.second);
                }
                break;
            case "49":
                Pair<Float, Float> scale = ValueUtils.parseScale(rawValue);
                if (null != scale) {
                    setScale(scale.first, scale.second);
                }
                break;
            case "15":
                setVisibility(rawValue.getInteger());
                break;
            case "42":
                setRotation(rawValue.getFloat());
                break;
            case "45":
                // Only stored here; it is read back through getZIndex.
                zIndex = rawValue.getInteger();
                break;
            case "47":
                if (skipBtscFlag == null) {
                    skipBtscFlag = SdkManager.getInstance().getConfig().getInteger("skbtsc", 1) != 1;
                }
                if (!skipBtscFlag) {
                    loadStrokeColor(rawValue.toString());
                }
                break;
            case "18":
                setFillColor(ValueUtils.parseColor(rawValue));
                break;
            case "19":
                setStrokeWidth(rawValue.getInt());
                break;
            case "16":
                setStrokeColor(ValueUtils.parseColor(rawValue));
                break;
            case "37":
                setGradientParams(ValueUtils.parseBorder(rawValue));
                break;
            case "20":
                setCornerRadii(ValueUtils.parseEdges(rawValue));
                break;
            case "26":
                notifyDisplay(rawValue.getInteger());
                break;
            case "viewTag":
                View view = getView();
                if (null != view) {
                    view.setTag(rawValue.toString());
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    protected final void initTouchDispatcher() {
        // The TouchDispatcher is built once, and only after both a filter and gesture configs exist;
        // later calls leave the first one in place.
        if (null != childFilter && null == touchDispatcher && gestureConfigs.size() > 0) {
            touchDispatcher = new TouchDispatcher(this, childFilter);
            touchDispatcher.setHandlers(gestureConfigs);
        }
    }

    public final void setRotation(float rotation) {
        View view = getView();
        if (null != view) {
            view.setRotation(rotation);
        }
    }

    protected void applySize(int width, int height) {
        this.core.setSize(width, height);
    }

    protected void onDraw(Canvas canvas) {
    }

    public final void setTranslation(Float x, Float y) {
        View view = getView();
        if (null != view) {
            if (null != x) {
                view.setTranslationX(x);
            }
            if (null != y) {
                view.setTranslationY(y);
            }
        }
    }

    /**
     * The colour is resolved through the image loader callback, which may run later. On a change
     * it clears willNotDraw so the view actually draws the stroke layer. Empty strings are
     * ignored.
     */
    protected void loadStrokeColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        final BaseElement element = this;
        ValueUtils.applyColor(ValueFactory.createConstant(color), context.getImageLoader(), new ValueUtils.IntCallback() {
            @Override
            public void onResult(int value) {
                if (element.layers.setStrokeColor(value)) {
                    View view = element.getView();
                    if (null != view && view.willNotDraw()) {
                        view.setWillNotDraw(false);
                    }
                    element.invalidateView();
                }
            }
        });
    }

    /**
     * Null or empty JSON is ignored completely. Otherwise gesture configs and actions are rebound
     * every time, and each binding resolving to non-null is turned into a constant. A binding
     * whose raw value is null keeps its previous value.
     */
    public void applyData(JSONObject data) {
        if (null == data || data.length() <= 0) {
            return;
        }
        for (GestureConfig cfg : gestureConfigs) {
            cfg.bindData(data);
        }
        for (TemplateData action : actions) {
            action.evaluate(data);
        }
        if (null == dataBindings || dataBindings.size() <= 0) {
            return;
        }
        boolean dataChanged = false;
        // On the first pass every binding is read through asValue() and applied unconditionally;
        // later passes apply only values that differ. Example: "17" resolving to 0.5 twice sets
        // alpha once, and the second call neither reapplies it nor refreshes.
        boolean resetAll = 0 == this.resolvedValues.size();
        Evaluable evaluable;
        for (Map.Entry<String, JsonValue> entry : dataBindings.entrySet()) {
            if (resetAll) {
                evaluable = entry.getValue().asValue();
            } else {
                evaluable = entry.getValue();
            }
            Object raw = evaluable.getRaw(data);
            if (null != raw) {
                ConstantValue value = ValueFactory.createConstant(raw);
                String key = entry.getKey();
                if (resetAll || !value.equals(this.resolvedValues.get(key))) {
                    this.resolvedValues.put(key, value);
                    tryHandle(key, value);
                    dataChanged = true;
                }
            }
        }
        // One core refresh per call however many properties changed, and none when nothing did.
        if (dataChanged) {
            refreshCore();
        }
    }

    /**
     * Skips calls whose size did not change, so the core keeps its old bounds in that case.
     */
    protected void setBounds(boolean changed, int l, int t, int r, int b) {
        if (!changed) {
            return;
        }
        core.setBounds(l, t, r, b);
    }

    public int getZIndex() {
        return zIndex;
    }

    public List<ValueExpr> getValueExprs() {
        return valueExprs;
    }

    public final Context2 getContext() {
        return context;
    }

    public void setStrokeColor(int value) {
        if (layers.setStrokeColor(value)) {
            invalidateView();
        }
    }

    public ChangeObserver getLayers() {
        return layers;
    }

    public void setStrokeWidth(int width) {
        if (layers.setStrokeWidth(width)) {
            invalidateView();
        }
    }

    public List<GestureConfig> getGestureConfigs() {
        return gestureConfigs;
    }

    public void setFillColor(int value) {
        if (layers.setFillColor(value)) {
            invalidateView();
        }
    }

    public T getCore() {
        return core;
    }

    /**
     * Stores the raw level; on the view, 1 maps to INVISIBLE, 2 to GONE and any other value to
     * VISIBLE.
     */
    public void setVisibility(int visibility) {
        this.visibility = visibility;
        View view = getView();
        if (null != view) {
            switch (this.visibility) {
                case 1:
                    view.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    view.setVisibility(View.GONE);
                    break;
                default:
                    view.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    public SizeParams getPropertyStore() {
        return propertyStore;
    }

    public int getWidth() {
        return core.getWidth();
    }

    public int getHeight() {
        return core.getHeight();
    }

    /**
     * Null in this class, so every view-based setter here does nothing until a subclass returns
     * its View.
     */
    public View getView() {
        return null;
    }

    public EventHandler getPadding() {
        return this.padding;
    }

    public final ContainerComponent getParent() {
        return parent;
    }

    public LoadCallback getCallback() {
        return callback;
    }

    public final int getVisibility() {
        return visibility;
    }

    /**
     * Returns null when there is no view, it is not shown, or it is fully clipped. Otherwise the
     * visible rect is shifted so its top-left is the view's on-screen location, keeping its size.
     * Example: visible left 10, screen x 30 gives left 30, and right moves by 20.
     */
    public Rect getVisibleRect() {
        View v = getView();
        if (null == v || !v.isShown()) {
            return null;
        }
        Rect global = new Rect();
        if (!v.getGlobalVisibleRect(global)) {
            return null;
        }
        int location[] = new int[2];
        v.getLocationOnScreen(location);
        if (location[0] != global.left) {
            global.right += location[0] - global.left;
            global.left = location[0];
        }
        if (location[1] != global.top) {
            global.bottom += location[1] - global.top;
            global.top = location[1];
        }
        return global;
    }

    /**
     * Level 0 equals View.VISIBLE, so this climbs while each element is at level 0. It is true on
     * reaching an element without a parent and false at the first hidden one.
     */
    public final boolean isVisibleUpToRoot() {
        BaseElement element = this;
        while (element.getVisibility() == View.VISIBLE) {
            BaseElement parent = element.getParent();
            if (null == parent) {
                return true;
            } else {
                element = parent;
            }
        }
        return false;
    }

    /**
     * Called once per data change and from bind when no data was applied, so subclasses overriding
     * it still run on both paths.
     */
    protected void refreshCore() {
        core.refresh();
    }
}
