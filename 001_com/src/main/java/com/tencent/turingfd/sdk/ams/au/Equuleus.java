package com.tencent.turingfd.sdk.ams.au;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;

/**
 * Takes the place of a window's accessibility interaction handler (see Eridanus): passes every
 * message on to the original handler, then tells the callback about the view event. Messages
 * handled directly (handleMessage, as the accessibility client does on the handler's own thread)
 * take the same path.
 */
public class Equuleus extends Handler {

    /**
     * Does the real work for every message; this handler only observes.
     */
    public final Handler original;
    public final Window window;
    public final ComaBerenices callback;
    public final String tag;

    public Equuleus(Handler original, Window window, Looper looper, ComaBerenices callback, String tag) {
        // Messages sent to this handler queue on this looper, and dispatch hands each one to the
        // original.
        super(looper);
        this.original = original;
        this.window = window;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // The original handles the message first, so the callback sees the view state after the
        // message took effect; if the original throws, the callback is not called.
        original.dispatchMessage(msg);
        // Passes the current decor view each time instead of one kept from before.
        callback.onViewEvent(tag, window.getDecorView());
    }

    @Override
    public void handleMessage(Message msg) {
        // Covers callers that skip dispatchMessage, such as the accessibility client calling
        // handleMessage directly on the handler's thread.
        original.handleMessage(msg);
        callback.onViewEvent(tag, window.getDecorView());
    }
}
