package com.qq.e.comm.plugin.model;

import org.json.JSONObject;

/**
 * An ad as the server sends it, read from the ad's JSON; the same JSON is the data that the ad's
 * dynamic template binds to.
 */
public class BaseAdData {
    protected final JSONObject json;

    public BaseAdData(JSONObject json) {
        // A null JSON becomes an empty object, so every getter returns its default instead of
        // failing.
        this.json = null == json ? new JSONObject() : json;
    }

    /** The ad's JSON, which its dynamic template binds to. */
    public JSONObject getJson() {
        return json;
    }

    /** The key under which ComponentRegistry holds the components (such as a PlayerHost) of this ad. */
    public String getComponentKey() {
        // Null when the ad gives no key.
        return json.optString("component_key", null);
    }

    /** Whether the ad may be shown through its dynamic template; true unless the ad says otherwise. */
    public boolean isDynamicLayoutEnabled() {
        return json.optBoolean("dl_enabled", true);
    }

    /** The dynamic layout template (its root element's definition), or null when the ad has none. */
    public JSONObject getDynamicTemplate() {
        // Null when the value is absent or is not a JSON object.
        return json.optJSONObject("dl_template");
    }
}
