package com.qq.e.comm.plugin.core;

import org.json.JSONObject;

/**
 * The SDK's core as the plug-in sees it: its settings.
 */
public class SdkManager {

    /**
     * Created eagerly when the class loads.
     */
    private static final SdkManager INSTANCE = new SdkManager();

    private final Config config = new Config();

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    /** The SDK's settings by key, as the SDK receives them. */
    public static class Config {

        /**
         * Volatile, so a replacement made by update is seen by reads on other threads. Readers
         * never see null.
         */
        private volatile JSONObject settings = new JSONObject();

        /** Replaces the settings with those received. */
        public void update(JSONObject settings) {
            // null becomes empty settings, so getInteger then answers every key with its default.
            this.settings = null == settings ? new JSONObject() : settings;
        }

        /** The setting as an integer; an unset key, or a value that is no number, gives the default. */
        public int getInteger(String key, int defaultValue) {
            // optInt also converts numbers given as text and cuts fractions: "12" gives 12 and 2.9
            // gives 2.
            return settings.optInt(key, defaultValue);
        }
    }
}
