package com.qq.e.ads.cfg;

/**
 * The host app's choices for a video ad: whether autoplay starts muted, and whether the cover
 * image and the progress bar are shown.
 */
public class VideoOption {
    /**
     * Final and set only in the constructor, so an option cannot change once it is handed to an
     * ad.
     */
    private final boolean autoPlayMuted;
    private final boolean needCoverImage;
    private final boolean needProgressBar;

    /**
     * The flags in order: muted autoplay, cover image, progress bar.
     */
    public VideoOption(boolean autoPlayMuted, boolean needCoverImage, boolean needProgressBar) {
        this.autoPlayMuted = autoPlayMuted;
        this.needCoverImage = needCoverImage;
        this.needProgressBar = needProgressBar;
    }

    public boolean getAutoPlayMuted() {
        return autoPlayMuted;
    }

    public boolean isNeedCoverImage() {
        return needCoverImage;
    }

    public boolean isNeedProgressBar() {
        return needProgressBar;
    }
}
