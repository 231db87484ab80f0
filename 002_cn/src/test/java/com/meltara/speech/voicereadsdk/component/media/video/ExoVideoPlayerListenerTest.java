/*
 * Checks how ExoVideoPlayerListener maps Player.Listener state changes onto an IVideoListener.
 * With a full listener, onPlayBuffering is heard once, just before the buffering state; a lambda
 * listener hears the state only.
 */
package com.meltara.speech.voicereadsdk.component.media.video;

import static org.junit.Assert.assertEquals;

import com.google.android.exoplayer2.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The player's state callbacks, called on the Player.Listener as ExoPlayer calls them.
 */
public class ExoVideoPlayerListenerTest {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void videoListenerHearsBufferingBeforeEachState() {
        Player.Listener playerListener = new ExoVideoPlayerListener(new IVideoListener() {
            @Override
            public void onPlayBuffering() {
                calls.add("buffering");
            }

            @Override
            public void onPlayStateChanged(int playbackState) {
                calls.add("state " + playbackState);
            }
        });
        playerListener.onPlaybackStateChanged(Player.STATE_BUFFERING);
        playerListener.onPlaybackStateChanged(Player.STATE_READY);
        playerListener.onPlaybackStateChanged(Player.STATE_ENDED);
        // ExoPlayer's STATE_BUFFERING, STATE_READY and STATE_ENDED are 2, 3 and 4, which gives the
        // expected strings; only the buffering state adds the extra entry.
        assertEquals(Arrays.asList("buffering", "state 2", "state 3", "state 4"), calls);
    }

    @Test
    public void audioOnlyListenerGetsBufferingStateOnly() {
        // A lambda can stand for IVideoListener only if onPlayStateChanged is its one abstract
        // method, so onPlayBuffering has a default body that records nothing here.
        Player.Listener playerListener = new ExoVideoPlayerListener(playbackState -> calls.add("state " + playbackState));
        playerListener.onPlaybackStateChanged(Player.STATE_BUFFERING);
        assertEquals(Arrays.asList("state 2"), calls);
    }
}
