package com.qq.e.comm.plugin.media.player;

import com.qq.e.ads.nativ.MediaView;

/**
 * Fits a player to its media view by the ad's video display mode.
 */
public class VideoViewHelper {
    /** The whole video shows inside the media view, centred, with bars where the shapes differ. */
    public static final int DISPLAY_MODE_FIT = 0;
    /** The video fills the media view, centred; what overflows is cut off. */
    public static final int DISPLAY_MODE_CROP = 1;

    /**
     * Only records the mode; the player applies it when it is next measured.
     */
    public static void applyDisplayMode(MediaView mediaView, int displayMode, VideoPlayerView player) {
        player.displayMode = displayMode;
        // The player measures itself against the media view's size in its next layout pass.
        mediaView.requestLayout();
    }
}
