package com.qq.e.comm.plugin.dl;

import androidx.annotation.NonNull;

import com.qq.e.comm.plugin.event.AdEvent;
import com.qq.e.comm.plugin.model.BaseAdData;
import com.qq.e.comm.plugin.util.GDTLogger;
import com.qq.e.dl.k.gesture.GestureConfig;

/**
 * Handles the events of an ad's template view; the default handling writes each one to the SDK's
 * log. Subclasses run it first and add their own.
 */
public class DLEventHandler {
    private static final String TAG = "DLEventHandler";
    private final BaseAdData adData;

    /**
     * adView is not kept. adData must not be null, because both log calls use it.
     */
    public DLEventHandler(DLAdView adView, BaseAdData adData) {
        this.adData = adData;
    }

    public void onEvent(@NonNull AdEvent event, GestureConfig config) {
        // The default handling only logs the event.
        GDTLogger.log(TAG, "event " + event.name + " " + event.data + ", ad " + adData.getComponentKey());
    }

    /** The template's close gesture. */
    public void onClose(GestureConfig config) {
        GDTLogger.log(TAG, "close, ad " + adData.getComponentKey());
    }
}
