package com.qq.e.dl.component.host;

import org.json.JSONObject;

/**
 * What a template's elements are to their host: each takes the named attributes the host hands
 * down.
 */
public interface ElementHost {
    void handleAttribute(String attr, JSONObject data);
}
