package com.tencent.turingfd.sdk.ams.au;

import android.os.Build;

import java.util.UUID;

/**
 * Facts about the device and this process that the hooks and the config request read.
 */
public final class Auriga {

    /**
     * Made once per class load, so it stays the same within a process and changes with each new
     * process.
     */
    private static final String TOKEN = UUID.randomUUID().toString();

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /** An id of this process, sent with each config request. */
    public static String getToken() {
        return TOKEN;
    }
}
