/*
 * Reads the device's Android id from the secure settings and wraps it as the token sent with each
 * config request.
 */
package com.tencent.turingfd.sdk.ams.au;

import android.content.Context;
import android.provider.Settings;

/**
 * Loads the device's token (its Android id).
 */
public final class Solar {

    public static final Solar INSTANCE = new Solar();

    public Sagittarius load(Context context) {
        return new Sagittarius(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
