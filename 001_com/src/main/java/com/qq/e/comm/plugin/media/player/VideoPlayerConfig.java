package com.qq.e.comm.plugin.media.player;

/**
 * Player settings shared by every player of the process; the plain native video view turns them
 * off.
 */
public class VideoPlayerConfig {
    /**
     * Volatile, so a change made on one thread is seen by players on other threads.
     */
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        VideoPlayerConfig.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
