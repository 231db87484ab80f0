package com.tencent.turingfd.sdk.ams.au;

/**
 * The SDK's build constants.
 */
public final class BuildConfig {

    public static final int versionCode = 108168;
}
