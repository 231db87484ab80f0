/*
 * Forwards template events to the owning view. Each event first goes through DLEventHandler's own
 * handling and is then passed to the ad's AdActionListener. A close also reports onOverlayClose
 * and hides the template's overlay.
 */
package com.qq.e.comm.plugin.nativeadunified.video;

import androidx.annotation.NonNull;

import com.qq.e.comm.plugin.dl.DLAdView;
import com.qq.e.comm.plugin.dl.DLEventHandler;
import com.qq.e.comm.plugin.event.AdEvent;
import com.qq.e.comm.plugin.model.BaseAdData;
import com.qq.e.dl.k.gesture.GestureConfig;

class ManagedVideoListener extends DLEventHandler {
    final ManagedVideoAdView owner;

    ManagedVideoListener(ManagedVideoAdView videoAdView, DLAdView dl, BaseAdData data) {
        super(dl, data);
        owner = videoAdView;
    }

    @Override
    public void onEvent(@NonNull AdEvent event, GestureConfig config) {
        super.onEvent(event, config);
        owner.actionListener.onAdEvent(event);
    }

    @Override
    public void onClose(GestureConfig config) {
        super.onClose(config);
        owner.actionListener.onOverlayClose();
        owner.nativeAd.hideOverlay();
    }
}
