/*
 * Holds the shared state and lifecycle for an inline native video ad: a video player, its control
 * panel, a loading indicator and an optional end-card overlay, all hosted inside a MediaView.
 * Subclasses create the player and panel and decide where views go through addAdView, attachViews
 * and createAdViewParams, while the base configures them in setupPlayer and createControlPanel.
 * Playback calls are forwarded to the player and do nothing when it is absent. bindToAdView moves
 * the player and panel out to a registered PlayerHost and leaves a Space placeholder in their
 * slot; restoreViews moves them back and removes that placeholder.
 */
package com.qq.e.comm.plugin.nativeadunified.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.comm.plugin.component.registry.ComponentRegistry;
import com.qq.e.comm.plugin.component.registry.PlayerHost;
import com.qq.e.comm.plugin.gdtnativead.video.VideoControlPanel;
import com.qq.e.comm.plugin.gdtnativead.video.overlay.DefaultOverlayView;
import com.qq.e.comm.plugin.gdtnativead.video.overlay.OverlayView;
import com.qq.e.comm.plugin.media.player.VideoPlayerView;
import com.qq.e.comm.plugin.nativeadunified.AdActionListener;
import com.qq.e.comm.plugin.nativeadunified.NativeUnifiedAdData;
import com.qq.e.comm.plugin.report.VideoReportHelper;
import com.qq.e.comm.plugin.util.DisplayUtil;
import com.qq.e.comm.plugin.util.ViewUtil;
import com.qq.e.comm.plugin.widget.LoadingView;

public abstract class BaseVideoAdView {
    protected final Context context;
    /**
     * These are defaults used when no VideoOption is given. Otherwise the constructor copies the
     * option's cover-image and progress-bar flags into them, and createControlPanel and
     * restoreViews apply them to the panel.
     */
    protected boolean progressBarEnabled = true;
    protected boolean coverImageEnabled = true;
    /**
     * The end-card overlay is built lazily by attachAdView, only for views whose template has no
     * overlay of its own and whose ad data has an end-card URL. destroy sets it back to null.
     */
    protected OverlayView adView;
    private final VideoPlayerView.PlayerListener playerListener;
    private final VideoControlPanel.PanelListener panelListener;
    /**
     * This is the host for the ad's views. Subclasses add the player, panel, progress bar and
     * overlay to it, and setMediaView may replace it after construction.
     */
    protected MediaView mediaView;
    protected NativeUnifiedAdData adData;
    /**
     * The player and the panel below are set by subclasses and may stay null, so most methods
     * check for null before forwarding to them.
     */
    protected VideoPlayerView videoPlayer;
    protected VideoControlPanel controlPanel;
    protected final AdActionListener actionListener;
    /**
     * Created once in the constructor from the media view's context; showProgressBar re-parents it
     * on every call.
     */
    private final LoadingView progressBar;
    /**
     * Keeps the ad's slot size in mediaView while the player is hosted elsewhere. It is created on
     * the first bindToAdView and reused afterwards.
     */
    private Space placeholderView;

    public BaseVideoAdView(@NonNull Context context,
                           @NonNull NativeUnifiedAdData adData,
                           VideoOption videoOption,
                           @NonNull VideoControlPanel.PanelListener panelListener,
                           @NonNull VideoPlayerView.PlayerListener playerListener,
                           @NonNull AdActionListener actionListener,
                           @NonNull MediaView mediaView) {
        this.context = context;
        this.adData = adData;
        this.panelListener = panelListener;
        this.playerListener = playerListener;
        this.actionListener = actionListener;
        this.mediaView = mediaView;
        if (null != videoOption) {
            coverImageEnabled = videoOption.isNeedCoverImage();
            progressBarEnabled = videoOption.isNeedProgressBar();
        }
        progressBar = new LoadingView(this.mediaView.getContext());
    }

    /**
     * Returns true when the ad template draws its own overlay; in that case attachAdView skips the
     * default end-card overlay.
     */
    public abstract boolean isPlayerManaged();

    public void hidePanel() {
        if (null != controlPanel) {
            controlPanel.hide();
        }
    }

    public void setProgress(int progress) {
        if (null != progressBar) {
            progressBar.setProgress(progress);
        }
    }

    public void hideProgressBar() {
        if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a view on top of the video, with the subclass choosing the parent. showProgressBar uses
     * this to place the loading indicator.
     */
    public abstract void addAdView(View adView, FrameLayout.LayoutParams layoutParams);

    /**
     * Only stores the reference here; subclasses override it to move their views into the new
     * host.
     */
    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    /**
     * Applies the ad's video and cover sizes, the listener and the panel to a player. controlPanel
     * must already be set, so subclasses call createControlPanel before this.
     */
    protected void setupPlayer(VideoPlayerView player) {
        player.setAdData(adData);
        player.setInlineMode(true);
        player.setFitsSystemWindows(true);
        player.setLayoutParams(createMatchParentParams());
        player.setVideoSize(adData.getVideoWidth(), adData.getVideoHeight());
        player.setCoverSize(adData.getCoverWidth(), adData.getCoverHeight());
        player.setPlayerListener(playerListener);
        player.setControlPanel(controlPanel);
    }

    /**
     * Puts the player and panel back into the subclass's own container; restoreViews calls it
     * after detaching both.
     */
    protected abstract void attachViews(@NonNull VideoPlayerView player,
                                        @NonNull VideoControlPanel panel);

    public void setPlayerUrl(String url) {
        if (null != videoPlayer) {
            videoPlayer.setVideoPath(url);
        }
    }

    public void setPanelVisible(boolean visible) {
        if (null != controlPanel) {
            if (visible) {
                controlPanel.show();
            } else {
                // A delay of 0 hides the panel without waiting.
                controlPanel.hideDelayed(0L);
            }
        }
    }

    public void resetControlPanel() {
        if (null != controlPanel) {
            controlPanel.showWithTimeout(0, true);
        }
    }

    public void resetPlayer() {
        if (null != videoPlayer) {
            videoPlayer.reset(true, true);
        }
    }

    /**
     * Shows a 46 by 46 dp loading indicator centred over the video. Removing it from any earlier
     * parent first lets this run repeatedly, because Android throws when a view that already has a
     * parent is added again.
     */
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DisplayUtil.dp2px(mediaView.getContext().getApplicationContext(), 46),
                DisplayUtil.dp2px(mediaView.getContext().getApplicationContext(), 46));
        params.gravity = Gravity.CENTER;

        ViewUtil.removeFromParent(progressBar);
        addAdView(progressBar, params);
    }

    /**
     * Releases the player, then releases the panel and clears its children, then destroys the
     * overlay. Only adView is cleared, so videoPlayer and controlPanel still point at the released
     * objects.
     */
    public void destroy() {
        if (null != videoPlayer) {
            videoPlayer.release();
        }
        if (null != controlPanel) {
            controlPanel.release();
            controlPanel.removeAllViews();
        }
        if (null != adView) {
            adView.destroy();
            adView = null;
        }
    }

    protected @NonNull FrameLayout.LayoutParams createMatchParentParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    protected abstract @NonNull FrameLayout.LayoutParams createAdViewParams();

    /**
     * This getter and the ones below return 0, null or false when no player exists, rather than
     * throwing.
     */
    public int getCurrentPosition() {
        return null == videoPlayer ? 0 : videoPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return null == videoPlayer ? 0 : videoPlayer.getDuration();
    }

    public String getPlayerUrl() {
        return null == videoPlayer ? null : videoPlayer.getVideoPath();
    }

    public VideoPlayerView getPlayer() {
        return this.videoPlayer;
    }

    public abstract void pauseAd();

    public boolean isPlaying() {
        return null == videoPlayer ? false : videoPlayer.isPlaying();
    }

    /**
     * Adds the end-card overlay to mediaView so it fills it, under two conditions: the template
     * has no overlay of its own, and the ad has an end-card URL. The first call builds a
     * DefaultOverlayView that reports to actionListener and registers a layout listener on the
     * current mediaView. Later calls reuse the overlay, detaching it from its old parent so it can
     * be added again.
     */
    protected void attachAdView() {
        if (!isPlayerManaged() && !TextUtils.isEmpty(adData.getEndCardUrl())) {
            // Captured so the anonymous listener can reach this instance's actionListener.
            final BaseVideoAdView base = this;
            if (null == adView) {
                adView = new DefaultOverlayView(context, adData);
                adView.setListener(new DefaultOverlayView.Listener() {
                    @Override
                    public void onClick(View view, String url) {
                        base.actionListener.onOverlayClick(url);
                    }

                    @Override
                    public void onClose() {
                        base.actionListener.onOverlayClose();
                    }
                });

                // Keep the overlay sized to the media view whenever its layout changes.
                mediaView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                                               int bottom, int oldLeft, int oldTop, int oldRight,
                                               int oldBottom) {
                        if (null != mediaView) {
                            // Posted so the sizes are read after the layout pass. For example,
                            // with an overlay added using MATCH_PARENT (-1) params and a mediaView
                            // of 1080 by 608, -1 differs from 1080, so the params become 1080 by
                            // 608. A later unchanged layout then sets nothing.
                            mediaView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != adView && null != adView.getView()) {
                                        ViewGroup.LayoutParams layoutParams = adView.getView().getLayoutParams();
                                        if (layoutParams != null && (layoutParams.width != mediaView.getWidth() ||
                                                layoutParams.height != mediaView.getHeight())) {
                                            layoutParams.width = mediaView.getWidth();
                                            layoutParams.height = mediaView.getHeight();
                                            adView.getView().setLayoutParams(layoutParams);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });

            } else {
                View adViewBase = adView.getView();
                if (null != adViewBase) {
                    ViewGroup parent = (ViewGroup) adViewBase.getParent();
                    if (parent != null) {
                        parent.removeView(adViewBase);
                    }
                }
            }

            if (null != mediaView) {
                mediaView.addView(adView.getView(), createMatchParentParams());
            }
        }
    }

    @NonNull
    protected VideoControlPanel createControlPanel() {
        VideoControlPanel panel =
                new VideoControlPanel(context, 1, adData.getVideoDisplayMode(),
                        progressBarEnabled, coverImageEnabled);
        panel.setFloating(false);
        panel.setReporter(VideoReportHelper.createReporter(adData));
        panel.setTapToToggle(true);
        panel.setPlayButtonEnabled(true);
        panel.setPanelListener(panelListener);
        return panel;
    }

    @VisibleForTesting
    boolean isReady() {
        // Both the player and the panel must exist before they can be moved between hosts.
        return null != videoPlayer && null != controlPanel;
    }

    public void pauseAdView() {
        if (null != adView) {
            adView.pause();
        }
    }

    /**
     * Reverses bindToAdView. It detaches the player and panel from wherever they are, and resets
     * them to a full-size, non-floating layout with this view's own flags. It then re-adds them
     * through attachViews, drops the placeholder and brings the overlay back above the video.
     */
    public void restoreViews() {
        if (isReady()) {
            ViewGroup containerView = (ViewGroup) videoPlayer.getParent();
            if (containerView != null) {
                containerView.removeView(videoPlayer);
            }
            containerView = (ViewGroup) controlPanel.getParent();
            if (containerView != null) {
                containerView.removeView(controlPanel);
            }
            FrameLayout.LayoutParams params = createMatchParentParams();
            videoPlayer.setLayoutParams(params);
            controlPanel.setLayoutParams(params);
            controlPanel.setFloating(false);
            controlPanel.setPlayButtonEnabled(true);
            controlPanel.setProgressBarEnabled(progressBarEnabled);
            controlPanel.setCoverImageEnabled(coverImageEnabled, true);
            // Must follow the removals above, because adding a view that still has a parent
            // throws.
            attachViews(videoPlayer, controlPanel);
            detachPlaceholder();
            if (null != adView) {
                if (null != adView.getView()) {
                    adView.getView().bringToFront();
                }
            }
        }
    }

    /**
     * Hands the player and panel to the PlayerHost registered under the ad's component key,
     * leaving a placeholder in mediaView. The placeholder is added and both views are detached
     * even when no host is found; they then stay detached until restoreViews runs.
     */
    public void bindToAdView() {
        if (isReady()) {
            attachPlaceholder();
            ViewUtil.removeFromParent(videoPlayer);
            ViewUtil.removeFromParent(controlPanel);
            PlayerHost host = ComponentRegistry.get(adData.getComponentKey(),
                    PlayerHost.class);
            if (null != host) {
                controlPanel.setFloating(true);
                host.attachControlPanel(controlPanel);
                host.attachPlayer(videoPlayer);
                // While hosted elsewhere, the panel floats and always shows the cover and progress
                // bar regardless of the VideoOption flags; restoreViews puts those flags back.
                controlPanel.setCoverImageEnabled(true, false);
                controlPanel.setProgressBarEnabled(true);
            }
        }
    }

    public void pausePlayer() {
        if (null != videoPlayer) {
            videoPlayer.pause();
        }
    }

    public void startPlayer() {
        if (null != videoPlayer) {
            videoPlayer.play();
        }
    }

    public void releasePlayer() {
        if(null != videoPlayer) {
            videoPlayer.releasePlayback();
        }
    }

    public void stopPlayer() {
        if (null != videoPlayer) {
            videoPlayer.stopPlayback();
        }
    }

    /**
     * Sizes the placeholder from createAdViewParams, so a 1080 by 608 slot gives a 1080 by 608
     * Space. A reused placeholder is first removed from its old parent.
     */
    private void attachPlaceholder() {
        if (null == placeholderView) {
            placeholderView = new Space(context.getApplicationContext());
        } else {
            ViewParent parent = placeholderView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(placeholderView);
            }
        }
        mediaView.addView(placeholderView, createAdViewParams());
    }

    /**
     * ViewGroup.removeView does nothing when the placeholder is not a child, so this is harmless
     * if bindToAdView never ran.
     */
    private void detachPlaceholder() {
        if (null != placeholderView)
            mediaView.removeView(placeholderView);
    }

    public void showAdView() {
        if (null != adView) {
            adView.show();
        }
    }
}
