package com.tencent.turingfd.sdk.ams.au;

/**
 * The device's token, sent with each config request.
 */
public class Sagittarius {

    /**
     * May be null, since Settings.Secure.getString returns null when the setting is absent.
     */
    public final String token;

    public Sagittarius(String token) {
        this.token = token;
    }
}
