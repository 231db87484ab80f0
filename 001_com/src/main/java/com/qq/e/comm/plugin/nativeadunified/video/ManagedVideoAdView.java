/*
 * Implements a video ad view whose player and container come from a dynamic-layout template view
 * created from the ad data. If dynamic layout is enabled and the template exposes both a video
 * container and a player, the constructor adds a new control panel to that container, configures
 * the player and marks itself attached; VideoAdViewFactory falls back to the plain view otherwise.
 * setMediaView then mounts the template's content view, passes it video options, installs
 * ManagedVideoListener and attaches the overlay. overlayRequested remembers a showAdView call so
 * setMediaView can replay it.
 */
package com.qq.e.comm.plugin.nativeadunified.video;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.comm.plugin.dl.DLAdView;
import com.qq.e.comm.plugin.dl.DLAdViewFactory;
import com.qq.e.comm.plugin.dl.DLParamsHelper;
import com.qq.e.comm.plugin.gdtnativead.video.VideoControlPanel;
import com.qq.e.comm.plugin.media.player.VideoPlayerView;
import com.qq.e.comm.plugin.nativeadunified.AdActionListener;
import com.qq.e.comm.plugin.nativeadunified.NativeUnifiedAdData;
import com.qq.e.comm.plugin.util.JsonBuilder;
import com.qq.e.comm.plugin.util.ViewUtil;

import org.json.JSONObject;

public class ManagedVideoAdView extends BaseVideoAdView {
    /**
     * Package-visible so that ManagedVideoListener can hide its overlay.
     */
    final DLAdView nativeAd;
    private FrameLayout videoContainer;
    private final VideoOption videoOption;
    private boolean adAttached;
    private boolean overlayRequested;

    public ManagedVideoAdView(@NonNull Context context,
                              @NonNull NativeUnifiedAdData adModel,
                              VideoOption videoOption,
                              @NonNull VideoControlPanel.PanelListener panelListener,
                              @NonNull VideoPlayerView.PlayerListener playerListener,
                              @NonNull AdActionListener actionListener,
                              @NonNull MediaView mediaView) {
        super(context, adModel, videoOption, panelListener, playerListener, actionListener, mediaView);
        nativeAd = DLAdViewFactory.getInstance().create(context, adModel, "");

        this.videoOption = videoOption;
        initAdPlayer();
    }

    private void initAdPlayer() {
        // On any early return, videoPlayer and controlPanel stay null and adAttached stays false,
        // so isReady is false and the factory discards this view.
        if(null == nativeAd || !adData.isDynamicLayoutEnabled()) {
            return;
        }
        videoContainer = nativeAd.getVideoContainer();
        videoPlayer = nativeAd.getVideoPlayer();
        if(null == videoPlayer || null == videoContainer) {
            return;
        }
        controlPanel = createControlPanel();
        videoContainer.addView(controlPanel);
        setupPlayer(videoPlayer);
        adAttached = true;
    }

    @Override
    public boolean isPlayerManaged() {
        return nativeAd.hasOverlay();
    }

    private JSONObject buildVideoOptions() {
        JsonBuilder params = new JsonBuilder();
        if(null != videoOption) {
            // Muted autoplay gives vidMut 1 and volume 0, and unmuted gives 0 and 1. Without
            // options the ad starts muted.
            params.put("vidMut", videoOption.getAutoPlayMuted() ? 1 : 0);
            params.put("volume", videoOption.getAutoPlayMuted() ? 0 : 1);
        } else {
            params.put("vidMut", 1);
            params.put("volume", 0);
        }
        DLParamsHelper.appendCommonParams(params);
        return params.build();
    }

    @Override
    public void pauseAd() {
        // Clearing the request keeps a later setMediaView from showing the overlay again.
        overlayRequested = false;
        nativeAd.hideOverlay();
    }

    public boolean isAdAttached() {
        return adAttached;
    }

    @Override
    public void addAdView(View adView, FrameLayout.LayoutParams layoutParams) {
        if(null != videoContainer) {
            videoContainer.addView(adView, layoutParams);
        }
    }

    @Override
    public void setMediaView(MediaView mediaView) {
        super.setMediaView(mediaView);
        // Moves the template's whole content view into the new media view, detaching it from any
        // previous parent first.
        View rootView = nativeAd.getContentView();

        ViewUtil.removeFromParent(rootView);
        mediaView.addView(rootView, createMatchParentParams());
        JSONObject options = buildVideoOptions();
        nativeAd.bindParams(options);
        nativeAd.setEventHandler(new ManagedVideoListener(this, nativeAd,adData));
        attachAdView();
        // Replays a showAdView request that is still pending, including one made before this media
        // view was set.
        if(overlayRequested) {
            showAdView();
        }
    }

    @Override
    protected void attachViews(@NonNull VideoPlayerView player, @NonNull VideoControlPanel panel) {
        // The player is added before the panel, so the panel sits above the video.
        if(null != videoContainer) {
            videoContainer.addView(videoPlayer);
            videoContainer.addView(controlPanel);
        }
    }

    @Override
    public void destroy() {
        if(null != nativeAd) {
            nativeAd.destroy();
        }
        super.destroy();
    }

    @Override
    protected @NonNull FrameLayout.LayoutParams createAdViewParams() {
        // The placeholder takes the template content view's current pixel size.
        return new FrameLayout.LayoutParams(nativeAd.getContentView().getWidth(), nativeAd.getContentView().getHeight());
    }

    @Override
    public void showAdView() {
        // The request is recorded even when shown at once, so a later setMediaView shows the
        // overlay again. The template's own overlay is used when it has one; otherwise the default
        // end-card overlay is shown.
        overlayRequested = true;
        if(isPlayerManaged()) {
            nativeAd.showOverlay();
        } else {
            super.showAdView();
        }
    }

}
