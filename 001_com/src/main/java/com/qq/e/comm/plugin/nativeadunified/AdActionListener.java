package com.qq.e.comm.plugin.nativeadunified;

import android.view.View;

import com.qq.e.comm.plugin.event.AdEvent;

/**
 * What the host hears from a native video ad: clicks on the media view, the end card's links and
 * close, and the events of the ad's dynamic template.
 */
public interface AdActionListener extends View.OnClickListener {

    /**
     * A link followed in the end card; the WebView itself does not load it.
     */
    void onOverlayClick(String url);

    void onOverlayClose();

    void onAdEvent(AdEvent event);
}
