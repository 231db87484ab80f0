package com.tencent.turingfd.sdk.ams.au;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public final class Bootes {

    /** Closes the stream, if any, and ignores a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        // Null is accepted, so callers can close streams that may never have opened.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }
}
