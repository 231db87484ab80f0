package com.qq.e.comm.plugin.event;

import com.qq.e.dl.k.gesture.GestureConfig;

import org.json.JSONObject;

/**
 * What happened on an ad, from the template gesture that caused it: the gesture's type, its name
 * and its data (the template's parameters, with the touched element's z-index as "compoId").
 */
public class AdEvent {
    public final int type;
    public final String name;
    public final JSONObject data;

    public AdEvent(GestureConfig gesture) {
        type = gesture.type;
        name = gesture.name;
        // The gesture's data object is shared, not copied, so a change through either one shows in
        // both.
        data = gesture.data;
    }
}
