package com.tencent.turingfd.sdk.ams.au;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values the SDK keeps between runs, in its SharedPreferences.
 */
public class Triangulum {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("au_store", Context.MODE_PRIVATE);
    }

    /** The number stored under key, 0 when there is none. */
    public long get(Context context, String key) {
        // Values are stored as strings, so a stored value that is not a whole number makes
        // parseLong throw NumberFormatException.
        return Long.parseLong(prefs(context).getString(key, "0"));
    }

    /** Stores the value under key, at once when commit is true, else in the background. */
    public void put(Context context, String key, String value, boolean commit) {
        SharedPreferences.Editor editor = prefs(context).edit().putString(key, value);
        if (commit) {
            // commit writes before returning; apply returns at once and writes later.
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
