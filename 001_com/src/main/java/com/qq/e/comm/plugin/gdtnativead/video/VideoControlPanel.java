package com.qq.e.comm.plugin.gdtnativead.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.qq.e.comm.plugin.media.player.VideoPlayerView;
import com.qq.e.comm.plugin.media.player.VideoViewHelper;
import com.qq.e.comm.plugin.report.VideoReportHelper;
import com.qq.e.comm.plugin.util.DisplayUtil;

import cn.landezo.wapsdk.R;

/**
 * Controls over the ad's video: a cover until the video has started, a play/pause button and a
 * progress bar. Like a MediaController, show and hide work on the button and the progress bar;
 * the cover goes its own way. The panel hears its player's events and reports them.
 */
public class VideoControlPanel extends FrameLayout implements VideoPlayerView.PlayerListener {

    /** Hears the play button. */
    public interface PanelListener {
        void onPlayClick();

        void onPauseClick();
    }

    /**
     * How long the controls stay shown, in ms.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * The progress refresh interval in ms.
     */
    private static final int PROGRESS_INTERVAL = 500;

    private final ImageView cover;
    private final Button playButton;
    private final ProgressBar progressBar;
    private boolean progressBarEnabled;
    private boolean coverImageEnabled;
    private boolean playButtonEnabled = true;
    private boolean tapToToggle;
    private boolean showing;
    private VideoPlayerView player;
    private PanelListener panelListener;
    private VideoReportHelper reporter;

    /**
     * Kept as fields so removeCallbacks is given the same instance that was posted.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * @param style the panel's style; 1, the inline style of native ads, is the only one there is
     * @param displayMode the ad's video display mode, which the cover image is scaled by
     */
    public VideoControlPanel(Context context, int style, int displayMode,
                             boolean progressBarEnabled, boolean coverImageEnabled) {
        super(context);
        // Set before the applyVisibility call at the end of the constructor, which reads it.
        this.progressBarEnabled = progressBarEnabled;
        cover = new ImageView(context);
        cover.setImageResource(R.drawable.gdt_video_cover);
        // The crop display mode crops the cover; any other mode fits the whole image.
        cover.setScaleType(displayMode == VideoViewHelper.DISPLAY_MODE_CROP
                ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        // No player is set yet, so an enabled cover is shown.
        setCoverImageEnabled(coverImageEnabled, true);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        playButton = new Button(context);
        playButton.setBackgroundResource(R.drawable.gdt_video_play_button);
        playButton.setTextColor(Color.WHITE);
        int padding = DisplayUtil.dp2px(context, 16);
        playButton.setPadding(padding, 0, padding, 0);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        // showing is false at first, so the button and the bar start hidden.
        updatePlayButton();
        applyVisibility();
    }

    /** The player that the play button plays and pauses; VideoPlayerView.setControlPanel sets it. */
    public void setPlayer(VideoPlayerView player) {
        this.player = player;
        // The button text follows the state of the new player.
        updatePlayButton();
    }

    public void setPanelListener(PanelListener listener) {
        panelListener = listener;
    }

    public void setReporter(VideoReportHelper reporter) {
        this.reporter = reporter;
    }

    /** A floating panel is raised above its siblings, so it stays over a player added after it. */
    public void setFloating(boolean floating) {
        // 4 dp of elevation; 0 puts the panel back at the level of its siblings.
        setTranslationZ(floating ? DisplayUtil.dp2px(getContext(), 4) : 0);
    }

    /** With tap to toggle, a tap that no control takes shows or hides the controls. */
    public void setTapToToggle(boolean tapToToggle) {
        this.tapToToggle = tapToToggle;
    }

    public void setPlayButtonEnabled(boolean enabled) {
        playButtonEnabled = enabled;
        applyVisibility();
    }

    public void setProgressBarEnabled(boolean enabled) {
        progressBarEnabled = enabled;
        applyVisibility();
    }

    /**
     * With applyNow the cover is shown or hidden at once (shown only while the video has not
     * started); otherwise the setting waits for the next reset.
     */
    public void setCoverImageEnabled(boolean enabled, boolean applyNow) {
        coverImageEnabled = enabled;
        if (applyNow) {
            // The video counts as at its start with no player, or when it is not playing and sits
            // at position 0. A video paused past 0 leaves the cover hidden.
            boolean atStart = null == player
                    || (!player.isPlaying() && player.getCurrentPosition() == 0);
            cover.setVisibility(enabled && atStart ? VISIBLE : GONE);
        }
    }

    /** Shows the controls for the default 3 s. */
    public void show() {
        showWithTimeout(DEFAULT_TIMEOUT, false);
    }

    /**
     * Shows the controls; they hide after timeout ms, or stay until hide with 0. reset first puts
     * the panel back to its first state: progress 0 and the cover as its setting says.
     */
    public void showWithTimeout(int timeout, boolean reset) {
        if (reset) {
            progressBar.setProgress(0);
            setCoverImageEnabled(coverImageEnabled, true);
        }
        showing = true;
        applyVisibility();
        updatePlayButton();
        // A newer show replaces the pending hide, so only the newest timeout counts.
        removeCallbacks(hideTask);
        if (timeout > 0) {
            postDelayed(hideTask, timeout);
        }
        // This also restarts the progress timer.
        updateProgress();
    }

    public void hide() {
        removeCallbacks(hideTask);
        // The progress timer stops while the controls are hidden.
        removeCallbacks(progressTask);
        showing = false;
        applyVisibility();
    }

    /** Hides the controls after the delay, or at once with 0. */
    public void hideDelayed(long delay) {
        if (delay <= 0) {
            hide();
        } else {
            removeCallbacks(hideTask);
            postDelayed(hideTask, delay);
        }
    }

    /** Stops the panel's timers and lets go of its player. */
    public void release() {
        // Unlike hide, this leaves visibility as it is.
        removeCallbacks(hideTask);
        removeCallbacks(progressTask);
        player = null;
    }

    @Override
    public void onVideoStart() {
        // The cover goes once the video starts, whatever its setting.
        cover.setVisibility(GONE);
        report("start");
        updatePlayButton();
        updateProgress();
    }

    @Override
    public void onVideoPause() {
        report("pause");
        // A timeout of 0 keeps the controls shown until hide is called.
        showWithTimeout(0, false);
    }

    @Override
    public void onVideoComplete() {
        report("complete");
        // Set to 100 directly rather than read from the player.
        progressBar.setProgress(100);
        showWithTimeout(0, false);
    }

    @Override
    public void onVideoError(int what, int extra) {
        report("error");
        showWithTimeout(0, false);
    }

    /** A tap is toggled on its way down and then left to the views below, such as the media view. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Only touches that no child took toggle the controls, and only on ACTION_DOWN, so one tap
        // toggles once. handled is returned unchanged, so the tap still reaches the views below.
        if (!handled && tapToToggle && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (showing) {
                hide();
            } else {
                show();
            }
        }
        return handled;
    }

    private void togglePlay() {
        // With no player, a press does nothing and the listener is not told.
        if (null == player) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            if (null != panelListener) {
                panelListener.onPauseClick();
            }
        } else {
            player.play();
            if (null != panelListener) {
                panelListener.onPlayClick();
            }
        }
    }

    private void applyVisibility() {
        playButton.setVisibility(showing && playButtonEnabled ? VISIBLE : GONE);
        progressBar.setVisibility(showing && progressBarEnabled ? VISIBLE : GONE);
    }

    /** The button says what a press does, in the colour of the player's state. */
    private void updatePlayButton() {
        boolean playing = null != player && player.isPlaying();
        // The text says what a press will do: pause while playing, play otherwise.
        playButton.setText(playing ? R.string.gdt_video_pause : R.string.gdt_video_play);
        playButton.setSelected(playing);
    }

    /** Updates the progress bar, every half second while shown and playing. */
    private void updateProgress() {
        // Removing first keeps at most one progress task queued.
        removeCallbacks(progressTask);
        if (null != player) {
            int duration = player.getDuration();
            if (duration > 0) {
                // For example, 15000 of 60000 ms gives 25. 100L keeps the product in a long. An
                // unknown or zero duration leaves the bar as it was.
                progressBar.setProgress((int) (100L * player.getCurrentPosition() / duration));
            }
            if (showing && player.isPlaying()) {
                postDelayed(progressTask, PROGRESS_INTERVAL);
            }
        }
    }

    private void report(String event) {
        if (null != reporter) {
            // Reports position 0 when there is no player.
            reporter.report(event, null == player ? 0 : player.getCurrentPosition());
        }
    }
}
