/*
 * Chooses which video ad view to build for an ad. Ads with a dynamic template get a
 * ManagedVideoAdView, but only while it reports being attached, which means it found both a player
 * and a video container in the template. Ads without a template always get a PlainVideoAdView.
 * Both kinds receive the same arguments, and neither is mounted into the media view here; mounting
 * happens in setMediaView.
 */
package com.qq.e.comm.plugin.nativeadunified.video;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.comm.plugin.gdtnativead.video.VideoControlPanel;
import com.qq.e.comm.plugin.media.player.VideoPlayerView;
import com.qq.e.comm.plugin.nativeadunified.AdActionListener;
import com.qq.e.comm.plugin.nativeadunified.NativeUnifiedAdData;

public class VideoAdViewFactory {
    public static BaseVideoAdView createVideoAdView(@NonNull
                                                    Context context,
                                                    @NonNull
                                                    NativeUnifiedAdData adData,
                                                    VideoOption videoOption,
                                                    @NonNull
                                                    VideoControlPanel.PanelListener panelListener,
                                                    @NonNull
                                                    VideoPlayerView.PlayerListener playerListener,
                                                    @NonNull
                                                    AdActionListener actionListener,
                                                    @NonNull
                                                    MediaView mediaView) {
        BaseVideoAdView videoAdView;
        // Prefer the dynamic-layout view; fall back to the plain one when it cannot host the player.
        if(null != adData.getDynamicTemplate()) {
            videoAdView = new ManagedVideoAdView(context, adData, videoOption, panelListener,
                    playerListener, actionListener, mediaView);
            // Otherwise it is destroyed and a plain view is built in its place, so the caller
            // always gets a usable view.
            if(!((ManagedVideoAdView)videoAdView).isAdAttached()) {
                // Releases the template view and anything the failed view set up before the plain
                // view replaces it.
                videoAdView.destroy();
                videoAdView = new PlainVideoAdView(context, adData, videoOption, panelListener,
                       playerListener, actionListener, mediaView);
            }
        } else {
            videoAdView = new PlainVideoAdView(context, adData, videoOption, panelListener,
                    playerListener, actionListener, mediaView);
        }

        return videoAdView;
    }
}
