package com.qq.e.comm.plugin.util;

import org.json.JSONObject;

/**
 * JSON helpers.
 */
public class JsonUtil {

    /** True for null or an object without keys. */
    public static boolean isEmpty(JSONObject json) {
        return json == null || json.length() == 0;
    }
}
