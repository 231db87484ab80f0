package com.qq.e.dl.component;

import com.qq.e.dl.Context2;
import com.qq.e.dl.k.view.ContainerComponent;
import com.qq.e.dl.k.view.FrameElement;
import com.qq.e.dl.template.ElementData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * One bind pass of a template: builds the element tree of an ElementData tree, each element made
 * by the factory registered for its name and bound to the data before its children are added.
 * An element whose name no factory knows is left out with its children.
 */
public class BindContext {

    /**
     * A concurrent map, so register may run while another thread builds.
     */
    private static final Map<String, BaseElement.Factory> FACTORIES = new ConcurrentHashMap<>();

    static {
        register("Frame", FrameElement::new);
    }

    private final Context2 context;

    public BindContext(Context2 context) {
        this.context = context;
    }

    /** Registers the factory of the elements of that name; a later one replaces it. */
    public static void register(String name, BaseElement.Factory factory) {
        FACTORIES.put(name, factory);
    }

    /** The bound element tree, or null when no factory knows the root's name. */
    public BaseElement build(ElementData elementData, JSONObject data) {
        BaseElement.Factory factory = FACTORIES.get(elementData.name);
        if (null == factory) {
            // An unknown root name drops the whole tree.
            return null;
        }
        BaseElement element = factory.create(context);
        element.bind(elementData, this, data);
        // Children of an element that is not a container are not built.
        if (element instanceof ContainerComponent && null != elementData.children) {
            // For a child whose name no factory knows, build returns null, and that null is what
            // addChild gets.
            for (ElementData child : elementData.children) {
                ((ContainerComponent) element).addChild(build(child, data));
            }
        }
        return element;
    }
}
