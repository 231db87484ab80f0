package com.meltara.speech.voicereadsdk.media.audio;

import com.google.android.exoplayer2.Player;

/**
 * Registered on an ExoPlayer; reports the player's playback states to an IAudioListener.
 */
public class ExoPlayerListener implements Player.Listener {

    private final IAudioListener audioListener;

    public ExoPlayerListener(IAudioListener audioListener) {
        this.audioListener = audioListener;
    }

    public IAudioListener getAudioListener() {
        return audioListener;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Passes the state int through unchanged, so listeners compare it with the Player.STATE_*
        // values.
        audioListener.onPlayStateChanged(playbackState);
    }
}
