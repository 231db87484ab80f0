package com.tencent.turingfd.sdk.ams.au;

import android.util.SparseArray;

/**
 * Reads the native bridge's answers (TNative$aa): the code under key 0 (0 is success) and the
 * bytes under key 1.
 */
public final class ResponseParser {

    /** The code, -1 when there is none. */
    public static int getCode(SparseArray<Object> container) {
        Object code = container.get(0);
        // Anything but an Integer under key 0, a missing key included, gives -1, which can never
        // be mistaken for the success code 0.
        return code instanceof Integer ? (Integer) code : -1;
    }

    /** The bytes, empty when there are none. */
    public static byte[] getBytes(SparseArray<Object> container) {
        Object bytes = container.get(1);
        // Callers get a new empty array rather than null.
        return bytes instanceof byte[] ? (byte[]) bytes : new byte[0];
    }
}
