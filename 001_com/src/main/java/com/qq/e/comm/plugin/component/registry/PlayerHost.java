package com.qq.e.comm.plugin.component.registry;

import com.qq.e.comm.plugin.gdtnativead.video.VideoControlPanel;
import com.qq.e.comm.plugin.media.player.VideoPlayerView;

/**
 * A place outside the ad's layout, such as a floating player, that takes over an ad's player and
 * control panel; the program loading this plug-in registers it in ComponentRegistry under the ad's
 * component key.
 */
public interface PlayerHost {

    /**
     * Each call hands over one of the ad's two parts, the panel here and the player below.
     */
    void attachControlPanel(VideoControlPanel panel);

    void attachPlayer(VideoPlayerView player);
}
