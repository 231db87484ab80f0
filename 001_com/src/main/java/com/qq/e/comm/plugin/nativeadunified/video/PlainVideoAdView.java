/*
 * Implements a video ad view that builds its own VideoPlayerView and control panel and places them
 * directly in the MediaView. It never reports a template overlay, so attachAdView may add the
 * default end-card overlay. setMediaView does the mounting: it moves the player and panel into the
 * new host, applies the ad's display mode and routes taps on the host to actionListener. It then
 * posts a 3000 ms panel display and attaches the overlay.
 */
package com.qq.e.comm.plugin.nativeadunified.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.comm.plugin.gdtnativead.video.VideoControlPanel;
import com.qq.e.comm.plugin.media.player.VideoPlayerConfig;
import com.qq.e.comm.plugin.media.player.VideoPlayerView;
import com.qq.e.comm.plugin.media.player.VideoViewHelper;
import com.qq.e.comm.plugin.nativeadunified.AdActionListener;
import com.qq.e.comm.plugin.nativeadunified.NativeUnifiedAdData;
import com.qq.e.comm.plugin.util.ViewUtil;

@SuppressLint("ViewConstructor")
public class PlainVideoAdView extends BaseVideoAdView {
    public PlainVideoAdView(@NonNull Context context,
                            @NonNull NativeUnifiedAdData adModel,
                            VideoOption videoOption,
                            @NonNull VideoControlPanel.PanelListener panelListener,
                            @NonNull VideoPlayerView.PlayerListener playerListener,
                            @NonNull AdActionListener actionListener,
                            @NonNull MediaView mediaView) {
        super(context, adModel, videoOption, panelListener, playerListener, actionListener, mediaView);
        initPlayer();
    }

    private void initPlayer() {
        controlPanel = createControlPanel();
        videoPlayer = new VideoPlayerView(context.getApplicationContext());
        setupPlayer(videoPlayer);
    }

    @Override
    public boolean isPlayerManaged() {
        return false;
    }

    /**
     * There is no template overlay to hide.
     */
    @Override
    public void pauseAd() {
    }

    @Override
    public void addAdView(View adView, FrameLayout.LayoutParams layoutParams) {
        mediaView.addView(adView, layoutParams);
    }

    @Override
    public void setMediaView(MediaView mediaView) {
        super.setMediaView(mediaView);
        // Both are detached first so they can move between media views, since adding a view that
        // still has a parent throws.
        ViewUtil.removeFromParent(controlPanel);
        ViewUtil.removeFromParent(videoPlayer);
        mediaView.addView(videoPlayer);
        mediaView.addView(controlPanel);
        VideoViewHelper.applyDisplayMode(mediaView, adData.getVideoDisplayMode(), videoPlayer);
        VideoPlayerConfig.setEnabled(false);
        mediaView.setOnClickListener(actionListener);

        // Posted rather than run now, so the panel is shown after the views just added have been
        // handled by the host's message queue.
        mediaView.post(new Runnable() {
            @Override
            public void run() {
                if(null != controlPanel) {
                    controlPanel.showWithTimeout(3000, true);
                }
            }
        });
        attachAdView();
    }

    @Override
    protected void attachViews(@NonNull VideoPlayerView player, @NonNull VideoControlPanel panel) {
        mediaView.addView(videoPlayer);
        mediaView.addView(controlPanel);
    }

    @Override
    protected @NonNull FrameLayout.LayoutParams createAdViewParams() {
        // The placeholder matches the player's current pixel size, which is 0 by 0 if the player
        // has not been laid out yet.
        return new FrameLayout.LayoutParams(videoPlayer.getWidth(), videoPlayer.getHeight());
    }
}
