package util;

import android.content.Context;
import android.util.Log;

/**
 * Logs an exception the SDK caught, with the host's package name.
 */
public class ErrorLogger {
    public static void log(Context context, Exception e) {
        // A null context logs an empty message instead of throwing.
        Log.e("WapSDK", context == null ? "" : context.getPackageName(), e);
    }
}
