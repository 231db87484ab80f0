/*
 * Adapts ExoPlayer state changes for video: a buffering state is first reported through
 * onPlayBuffering when the wrapped listener is a video listener, and every state is then handled
 * by the parent audio listener.
 */
package com.meltara.speech.voicereadsdk.component.media.video;

import com.google.android.exoplayer2.Player;
import com.meltara.speech.voicereadsdk.media.audio.ExoPlayerListener;
import com.meltara.speech.voicereadsdk.media.audio.IAudioListener;

public class ExoVideoPlayerListener extends ExoPlayerListener {

    public ExoVideoPlayerListener(IAudioListener listener) {
        super(listener);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        IAudioListener listener = getAudioListener();

        if (playbackState == Player.STATE_BUFFERING
                && listener instanceof IVideoListener) {
            ((IVideoListener) listener).onPlayBuffering();
        }


        // Runs after the buffering hook, so a buffering state reaches both callbacks.
        super.onPlaybackStateChanged(playbackState);
    }
}
