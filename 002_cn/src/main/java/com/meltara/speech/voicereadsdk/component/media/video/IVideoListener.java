package com.meltara.speech.voicereadsdk.component.media.video;

import com.meltara.speech.voicereadsdk.media.audio.IAudioListener;

/**
 * A player listener for video, which is also told when playback stalls to buffer.
 */
public interface IVideoListener extends IAudioListener {

    /**
     * Only video listeners get this callback. Audio listeners get just the playback states.
     */
    void onPlayBuffering();
}
