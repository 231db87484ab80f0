package com.qq.e.comm.plugin.media.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.widget.VideoView;

import com.qq.e.comm.plugin.gdtnativead.video.VideoControlPanel;
import com.qq.e.comm.plugin.nativeadunified.NativeUnifiedAdData;
import com.qq.e.comm.plugin.util.GDTLogger;

/**
 * The ad's video player: a VideoView that tells its listener and its control panel of start,
 * pause, completion and error, and sizes itself to the ad's video by the display mode.
 */
public class VideoPlayerView extends VideoView {
    private static final String TAG = "VideoPlayerView";

    /** Told of playback start, pause, completion and error. */
    public interface PlayerListener {
        void onVideoStart();

        void onVideoPause();

        void onVideoComplete();

        void onVideoError(int what, int extra);
    }

    /** Set by VideoViewHelper. */
    int displayMode = VideoViewHelper.DISPLAY_MODE_FIT;
    private NativeUnifiedAdData adData;
    private int videoWidth;
    private int videoHeight;
    private int coverWidth;
    private int coverHeight;
    private PlayerListener playerListener;
    private VideoControlPanel controlPanel;
    private String videoPath;
    private boolean released;
    private boolean muted;

    public VideoPlayerView(Context context) {
        super(context);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Applied at every prepare, including the one after resume, so setMuted reaches a
                // video only when it is next prepared.
                float volume = muted ? 0f : 1f;
                mp.setVolume(volume, volume);
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (null != controlPanel) {
                    controlPanel.onVideoComplete();
                }
                if (null != playerListener) {
                    playerListener.onVideoComplete();
                }
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The ad's component key is logged as null when no ad data is set.
                GDTLogger.log(TAG, "error " + what + "/" + extra + " playing " + videoPath + " of ad "
                        + (null == adData ? null : adData.getComponentKey()));
                if (null != controlPanel) {
                    controlPanel.onVideoError(what, extra);
                }
                if (null != playerListener) {
                    playerListener.onVideoError(what, extra);
                }
                // Handled here: VideoView's own error dialog needs an activity window.
                return true;
            }
        });
    }

    public void setAdData(NativeUnifiedAdData adData) {
        this.adData = adData;
    }

    /** An inline player plays inside the ad's layout and leaves the audio focus to the app. */
    public void setInlineMode(boolean inline) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setAudioFocusRequest exists only from Android O on; on older versions the inline
            // mode changes nothing.
            setAudioFocusRequest(inline ? AudioManager.AUDIOFOCUS_NONE : AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    /** The cover's size gives the shape when the video's size is not known. */
    public void setCoverSize(int width, int height) {
        coverWidth = width;
        coverHeight = height;
        requestLayout();
    }

    /** Muted plays at volume 0, else at full volume, from each later prepare on. */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    /** Hands this player to the panel, whose play button then plays and pauses it. */
    public void setControlPanel(VideoControlPanel panel) {
        controlPanel = panel;
        if (null != panel) {
            panel.setPlayer(this);
        }
    }

    @Override
    public void setVideoPath(String path) {
        videoPath = path;
        // A freshly opened path must not be reopened by the next play.
        released = false;
        super.setVideoPath(path);
    }

    public String getVideoPath() {
        return videoPath;
    }

    /** Starts or resumes playback, reopening the video after releasePlayback. */
    public void play() {
        // resume reopens the video that suspend released. A start made before prepare only sets
        // the target state, so playback begins once the video is ready.
        if (released) {
            released = false;
            resume();
        }
        start();
        // The panel and listener hear a start on every call, even when the video was already
        // playing.
        if (null != controlPanel) {
            controlPanel.onVideoStart();
        }
        if (null != playerListener) {
            playerListener.onVideoStart();
        }
    }

    @Override
    public void pause() {
        // Read before pausing, so only the pause of a playing video is reported and repeated
        // pauses stay silent.
        boolean wasPlaying = isPlaying();
        super.pause();
        if (wasPlaying) {
            if (null != controlPanel) {
                controlPanel.onVideoPause();
            }
            if (null != playerListener) {
                playerListener.onVideoPause();
            }
        }
    }

    /** Frees the decoder but keeps the video, so a later play opens it again. */
    public void releasePlayback() {
        // suspend frees the MediaPlayer, but the path stays set for resume.
        suspend();
        released = true;
    }

    /** Stops for good: no listener or panel hears this player any more. */
    public void release() {
        stopPlayback();
        // The player can still be used afterwards, but it reports to no one until a listener or
        // panel is set again.
        playerListener = null;
        controlPanel = null;
    }

    /**
     * Stops playing without telling anyone of a pause; rewind goes back to the start, resetPanel
     * puts the panel back to its first state.
     */
    public void reset(boolean rewind, boolean resetPanel) {
        if (isPlaying()) {
            // super.pause skips this class's pause, which would report the pause.
            super.pause();
        }
        if (rewind) {
            seekTo(0);
        }
        if (resetPanel && null != controlPanel) {
            controlPanel.showWithTimeout(0, true);
        }
    }

    /** Fit keeps the whole video inside the given space, crop fills it and overflows one side. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The video's size is used once both of its sides are known, else the cover's. With
        // neither, or a given side of 0, the measure spec's size is used as it is.
        boolean videoKnown = videoWidth > 0 && videoHeight > 0;
        int w = videoKnown ? videoWidth : coverWidth;
        int h = videoKnown ? videoHeight : coverHeight;
        if (w > 0 && h > 0 && width > 0 && height > 0) {
            // Compares the ratios w/h and width/height by cross-multiplying in long, so there is
            // no division and no int overflow.
            boolean wider = (long) w * height > (long) h * width;
            // Fit with a wider video, or crop with a taller one, keeps the width and derives the
            // height; otherwise it keeps the height. Any mode but crop acts as fit. Example: a
            // 1920x1080 video in 1080x1080 measures 1080x607 with fit and 1920x1080 with crop.
            if (wider == (displayMode != VideoViewHelper.DISPLAY_MODE_CROP)) {
                height = (int) ((long) width * h / w);
            } else {
                width = (int) ((long) height * w / h);
            }
        }
        setMeasuredDimension(width, height);
    }
}
