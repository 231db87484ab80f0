/*
 * Keeps an ordered list of child elements and forwards calls to every child: callbacks, observers,
 * attributes, data and drawing. Adding a child sets its parent and asks the core component to bind
 * its subtree.
 */
package com.qq.e.dl.k.view;

import android.graphics.Canvas;
import android.view.ViewGroup;

import com.qq.e.dl.Context2;
import com.qq.e.dl.component.BaseElement;
import com.qq.e.dl.component.SizeParams;
import com.qq.e.dl.component.host.LoadCallback;
import com.qq.e.dl.drawing.ChangeObserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class ContainerComponent<T extends BaseComponent> extends BaseElement<T> {




    /**
     * List order is the order used for drawing and for every forwarded call. Duplicates are not
     * checked.
     */
    private final List<BaseElement> children = new ArrayList<>();

    public ContainerComponent(Context2 context) {
        super(context);

    }



    protected ViewGroup.LayoutParams createLayoutParams(SizeParams sizeParams) {
        return core.createLayoutParams(sizeParams);
    }

    @Override
    public void setCallback(LoadCallback callback) {
        super.setCallback(callback);
        for (BaseElement child : children) {
            child.setCallback(callback);
        }
    }



    @Override
    public void addObserver(ChangeObserver observer) {
        super.addObserver(observer);
        for (BaseElement child : children) {
            child.addObserver(observer);
        }
    }

    @Override
    public void handleAttribute(String argName, JSONObject arg) {
        for (BaseElement child : children) {
             child.handleAttribute(argName, arg);
        }
        super.handleAttribute(argName, arg);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The container draws first, so its children are painted over it.
        super.onDraw(canvas);
        for (BaseElement child : children) {
            child.draw(canvas);
        }

    }

    public void addChild(BaseElement child) {
        // A null child is ignored. The parent is set before bindTree, so binding already sees the
        // link.
        if (null != child) {
            children.add(child);
            child.setParent(this);
            core.bindTree(child);
        }
    }

    @Override
    public void applyData(JSONObject json) {
        // Null or empty data is skipped completely, for the container as well as its children.
        // Otherwise the children are updated before the container.
        if (null != json && json.length() > 0) {
            for (BaseElement child : children) {
                child.applyData(json);
            }
            super.applyData(json);
        }
    }

    public final int getChildCount() {
        return children.size();
    }

    public BaseElement getChild(int index) {
        // An index out of range gives null instead of throwing.
        return (index >= 0 && index < children.size()) ? children.get(index) : null;
    }

    @Override
    protected void refreshCore() {
        super.refreshCore();
        // ViewGroups skip their own onDraw by default, so drawing is turned on only when there are
        // layers with content to paint.
        if(null != layers && layers.hasContent() && null != getView()) {
            getView().setWillNotDraw(false);
        }
    }

    public boolean isScrollable() {
        return false;
    }

}
