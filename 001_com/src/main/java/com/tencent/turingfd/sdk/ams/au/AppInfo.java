package com.tencent.turingfd.sdk.ams.au;

/**
 * The host app's identity, sent with each config request.
 */
public class AppInfo {

    /**
     * Sent with each config request.
     */
    public String appId;
}
