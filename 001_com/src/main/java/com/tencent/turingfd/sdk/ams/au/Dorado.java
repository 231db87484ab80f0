package com.tencent.turingfd.sdk.ams.au;

/**
 * Receives every touch dispatched to a watched window (see Cygnus.touchListeners).
 */
public interface Dorado {

    /**
     * Called on the window's dispatching thread, before the window handles the touch.
     */
    void onSensorEvent(Draco draco);
}
