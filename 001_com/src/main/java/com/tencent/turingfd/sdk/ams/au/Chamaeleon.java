package com.tencent.turingfd.sdk.ams.au;

/**
 * Receives the results of touch capture; the caller of Cepheus.register hands it in. The flag is
 * 1 for a normal gesture, 2 for one from an unusual device or tool, 3 for a view event (no Lyra).
 */
public interface Chamaeleon {

    /**
     * sdkAppId is an int, distinct from the string appId.
     */
    void onTouchResult(String appId, int sdkAppId, int flag, Lyra lyra);
}
