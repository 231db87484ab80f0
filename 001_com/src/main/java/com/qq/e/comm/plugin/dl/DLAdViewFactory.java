package com.qq.e.comm.plugin.dl;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.plugin.nativeadunified.NativeUnifiedAdData;
import com.qq.e.dl.Context2;
import com.qq.e.dl.component.BaseElement;
import com.qq.e.dl.component.BindContext;
import com.qq.e.dl.template.TemplateManager;
import com.qq.e.dl.template.TemplateWrapper;

import org.json.JSONObject;

/**
 * Makes an ad's template view: TemplateManager loads the ad's template, BindContext builds the
 * element tree bound to the ad's data. Registers the element kinds of ad templates.
 */
public class DLAdViewFactory {
    /** The name a template is kept under when the caller gives none. */
    private static final String DEFAULT_NAME = "native_unified";
    /**
     * INSTANCE is initialised before the static block, but its constructor does not touch
     * BindContext.
     */
    private static final DLAdViewFactory INSTANCE = new DLAdViewFactory();

    static {
        // Registered once when the class loads, so a template node named "Video" or "Overlay" is
        // built as these elements.
        BindContext.register("Video", VideoElement::new);
        BindContext.register("Overlay", OverlayElement::new);
    }

    private final TemplateManager templateManager = new TemplateManager();

    public static DLAdViewFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The ad's view, its template kept under name; null when the ad has no template, or it does
     * not parse, or no element kind has its root's name.
     */
    public DLAdView create(Context context, NativeUnifiedAdData adData, String name) {
        JSONObject template = adData.getDynamicTemplate();
        // When the ad has no template, nothing is loaded and the result is null.
        TemplateWrapper wrapper = null == template ? null
                : templateManager.loadTemplate(TextUtils.isEmpty(name) ? DEFAULT_NAME : name, template.toString());
        if (null == wrapper) {
            return null;
        }
        // The tree is bound to the ad's own JSON. bindParams can apply more data later.
        BaseElement root = new BindContext(new Context2(context)).build(wrapper.definition, adData.getJson());
        return null == root ? null : new DLAdView(root);
    }
}
