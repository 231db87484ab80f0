package com.tencent.turingfd.sdk.ams.au;

/**
 * The service the config request is made for; 0 means the response body comes without a second
 * native step (see Virgo.fetchAndPersist).
 */
public final class ServiceIds {

    public static final int serviceType = 0;
}
