package com.tencent.turingfd.sdk.ams.au;

import android.view.View;

/**
 * Receives the view events of a watched window (see Cygnus.viewListeners).
 */
public interface ComaBerenices {

    /**
     * Called on the thread that dispatches the window's accessibility messages (see Equuleus).
     */
    void onViewEvent(String appId, View view);
}
