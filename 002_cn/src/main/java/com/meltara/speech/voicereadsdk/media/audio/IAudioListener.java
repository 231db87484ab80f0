package com.meltara.speech.voicereadsdk.media.audio;

/**
 * Receives the playback states of the voice-read player.
 */
public interface IAudioListener {

    /**
     * Called with each ExoPlayer playback state (Player.STATE_IDLE, STATE_BUFFERING, STATE_READY,
     * STATE_ENDED).
     */
    void onPlayStateChanged(int playbackState);
}
