/*
 * Drives VideoAdViewFactory under Robolectric with a real activity, a media view and listeners
 * that record their callbacks. show builds the view from ad JSON, optionally shows the ad view
 * first, binds the media view and lays it out at 200 x 100. The tests then read the view tree by
 * child index and compare the strings the listeners appended to heard. An ad without a template,
 * or with a template that has no video element, yields the plain view. A video template yields the
 * managed view. Playback is driven through the player's Robolectric shadow, and a player host is
 * registered through the static ComponentRegistry.
 */
package com.qq.e.comm.plugin.nativeadunified.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.comm.plugin.component.registry.ComponentRegistry;
import com.qq.e.comm.plugin.component.registry.PlayerHost;
import com.qq.e.comm.plugin.event.AdEvent;
import com.qq.e.comm.plugin.gdtnativead.video.VideoControlPanel;
import com.qq.e.comm.plugin.gdtnativead.video.overlay.DefaultOverlayView;
import com.qq.e.comm.plugin.media.player.VideoPlayerView;
import com.qq.e.comm.plugin.nativeadunified.AdActionListener;
import com.qq.e.comm.plugin.nativeadunified.NativeUnifiedAdData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Native video ads through VideoAdViewFactory: the plain and the template-managed view, playback,
 * the end card and the player host. Panel children: 0 cover, 1 play button, 2 progress bar.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdViewFactoryTest {

    /**
     * Root click and swipe-down close; a video element bound to the video options, holding an
     * element with a click "cta"; an overlay with its own click "close".
     */
    private static final String TEMPLATE = "{\"1\":\"Frame\",\"3\":-1,\"4\":-1,\"viewTag\":\"${title}\","
            + "\"21\":[{\"22\":1,\"23\":\"click\",\"25\":{\"sys\":1}},{\"22\":4,\"23\":\"close\",\"25\":{\"cr\":\"50d\",\"as\":[45,135]}}],"
            + "\"2\":[{\"1\":\"Video\",\"3\":-1,\"4\":-1,\"viewTag\":\"${vidMut}\",\"17\":\"${volume}\","
            + "\"2\":[{\"1\":\"Frame\",\"21\":[{\"22\":1,\"23\":\"cta\",\"25\":{\"sys\":1}}]}]},"
            + "{\"1\":\"Overlay\",\"3\":-1,\"4\":-1,\"21\":[{\"22\":1,\"23\":\"close\",\"25\":{\"sys\":1}}]}]}";

    /**
     * JUnit makes a new instance for each test, so every test starts with a fresh activity, media
     * view and empty heard list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final MediaView mediaView = new MediaView(activity);
    /**
     * Holds, in order, the callbacks that reach the listeners below. Assertions compare it as a
     * whole list.
     */
    private final List<String> heard = new ArrayList<>();

    private final AdActionListener actions = new AdActionListener() {
        @Override
        public void onClick(View v) {
            heard.add("click");
        }

        @Override
        public void onOverlayClick(String url) {
            heard.add("link " + url);
        }

        @Override
        public void onOverlayClose() {
            heard.add("close");
        }

        @Override
        public void onAdEvent(AdEvent event) {
            heard.add("event " + event.name);
        }
    };

    /**
     * Panel clicks are ignored, and the tests observe the panel only through its visibility.
     */
    private final VideoControlPanel.PanelListener panelListener = new VideoControlPanel.PanelListener() {
        @Override
        public void onPlayClick() {
        }

        @Override
        public void onPauseClick() {
        }
    };

    /**
     * Only start and pause are recorded, so completion and errors never appear in heard.
     */
    private final VideoPlayerView.PlayerListener playerListener = new VideoPlayerView.PlayerListener() {
        @Override
        public void onVideoStart() {
            heard.add("start");
        }

        @Override
        public void onVideoPause() {
            heard.add("pause");
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onVideoError(int what, int extra) {
        }
    };

    /** The view for the ad, bound to the media view shown at 200 x 100 in the activity. */
    private BaseVideoAdView show(String ad, VideoOption option, boolean showAdViewFirst) throws Exception {
        BaseVideoAdView view = VideoAdViewFactory.createVideoAdView(activity, new NativeUnifiedAdData(new JSONObject(ad)),
                option, panelListener, playerListener, actions, mediaView);
        // Showing the ad view before the media view is bound lets the end-card test find the
        // template overlay already visible.
        if (showAdViewFirst) {
            view.showAdView();
        }
        view.setMediaView(mediaView);
        activity.setContentView(mediaView, new ViewGroup.LayoutParams(200, 100));
        // Idling the main looper runs layout and any posted work, so children are in place before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        // The event uses down time 0 and meta state 0 and is dispatched straight to the view,
        // without a window.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** The volume that the view's player gives its MediaPlayer once prepared. */
    private static float preparedVolume(BaseVideoAdView view) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Fires the prepared callback with a new MediaPlayer and reads back the left volume the
        // view set on it: 0 here when muted, 1 at full volume.
        shadowOf(view.getPlayer()).getOnPreparedListener().onPrepared(mediaPlayer);
        return shadowOf(mediaPlayer).getLeftVolume();
    }

    private static View playButton(VideoControlPanel panel) {
        return panel.getChildAt(1);
    }

    @Test
    public void plainAndTemplateManagedViews() throws Exception {
        BaseVideoAdView plain = show("{}", null, false);
        assertTrue(plain instanceof PlainVideoAdView);
        assertSame(plain.getPlayer(), mediaView.getChildAt(0));
        VideoControlPanel panel = (VideoControlPanel) mediaView.getChildAt(1);
        assertEquals(View.VISIBLE, playButton(panel).getVisibility());
        // After 3000 ms of idle time the controls have hidden themselves.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, playButton(panel).getVisibility());
        // A tap beside the controls shows them and goes on to the media view's click.
        touch(mediaView, MotionEvent.ACTION_DOWN, 5, 5);
        touch(mediaView, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, playButton(panel).getVisibility());
        assertEquals(Arrays.asList("click"), heard);

        heard.clear();
        // Emptying the media view lets the second view's children start again at index 0.
        mediaView.removeAllViews();
        BaseVideoAdView managed = show(new JSONObject().put("title", "Ad").put("dl_template", new JSONObject(TEMPLATE)).toString(),
                new VideoOption(true, true, true), false);
        assertTrue(managed instanceof ManagedVideoAdView);
        ViewGroup root = (ViewGroup) mediaView.getChildAt(0);
        assertEquals("Ad", root.getTag());
        ViewGroup container = (ViewGroup) managed.getPlayer().getParent();
        assertSame(root, container.getParent());
        // The video element's tag and the player's volume come from the options bound into it.
        // With all-true options that gives tag "1" and muted playback, against volume 1 with
        // all-false options in the end-card test.
        assertEquals("1", container.getTag());
        assertEquals(0f, container.getAlpha(), 0f);
        assertTrue(container.getChildAt(2) instanceof VideoControlPanel);
        // The template overlay is the root's second child, and it starts hidden.
        assertEquals(View.GONE, root.getChildAt(1).getVisibility());
        assertEquals(0f, preparedVolume(managed), 0f);
        root.performClick();
        touch(root, MotionEvent.ACTION_DOWN, 20, 10);
        // A 70 px downward swipe from (20,10) to (20,80) triggers the root's swipe-down close,
        // which is heard as an overlay close.
        touch(root, MotionEvent.ACTION_UP, 20, 80);
        container.getChildAt(1).performClick();
        // The root click and the cta reach onAdEvent under their event names, while the close
        // gesture goes to onOverlayClose.
        assertEquals(Arrays.asList("event click", "close", "event cta"), heard);

        String noVideo = new JSONObject().put("dl_template", new JSONObject("{\"1\":\"Frame\"}")).toString();
        // A template with no video element falls back to the plain view.
        assertTrue(show(noVideo, null, false) instanceof PlainVideoAdView);
    }

    @Test
    public void playbackThroughTheView() throws Exception {
        BaseVideoAdView view = show("{}", null, false);
        VideoControlPanel panel = (VideoControlPanel) mediaView.getChildAt(1);
        view.setPlayerUrl("file:///ad.mp4");
        assertEquals("file:///ad.mp4", view.getPlayerUrl());
        // The duration is set on the player's shadow because no real media is loaded.
        shadowOf(view.getPlayer()).setDuration(5000);
        view.startPlayer();
        assertTrue(view.isPlaying());
        view.pausePlayer();
        assertFalse(view.isPlaying());
        assertEquals(5000, view.getDuration());
        view.releasePlayer();
        // After a release, starting again still works and reports a second start.
        view.startPlayer();
        view.getPlayer().seekTo(1200);
        assertEquals(1200, view.getCurrentPosition());
        view.resetPlayer();
        assertFalse(view.isPlaying());
        assertEquals(0, view.getCurrentPosition());
        // Neither releasePlayer nor resetPlayer reported a pause, so heard holds only these three
        // entries.
        assertEquals(Arrays.asList("start", "pause", "start"), heard);

        view.setPanelVisible(false);
        assertEquals(View.GONE, playButton(panel).getVisibility());
        // resetControlPanel shows the play button again after setPanelVisible(false) hid it.
        view.resetControlPanel();
        assertEquals(View.VISIBLE, playButton(panel).getVisibility());
        view.hidePanel();
        assertEquals(View.GONE, playButton(panel).getVisibility());

        view.showProgressBar();
        // The progress bar is added as the media view's last child, and its second child is the
        // percentage text.
        ViewGroup spinner = (ViewGroup) mediaView.getChildAt(mediaView.getChildCount() - 1);
        view.setProgress(40);
        assertEquals("40%", ((TextView) spinner.getChildAt(1)).getText().toString());
        view.hideProgressBar();
        assertEquals(View.GONE, spinner.getVisibility());

        view.stopPlayer();
        view.destroy();
        // After destroy, starting the player reports nothing more, so heard stays at three
        // entries.
        view.startPlayer();
        assertEquals(3, heard.size());
    }

    @Test
    public void endCardOverTheMediaViewOrTheTemplatesOwnOverlay() throws Exception {
        BaseVideoAdView plain = show("{\"endcard_url\":\"http://end\"}", null, false);
        // With an end-card URL, the plain view puts a DefaultOverlayView at index 2, after the
        // player and the panel. It is sized to the media view's 200 x 100 and stays hidden until
        // showAdView.
        DefaultOverlayView overlay = (DefaultOverlayView) mediaView.getChildAt(2);
        assertEquals(200, overlay.getLayoutParams().width);
        assertEquals(100, overlay.getLayoutParams().height);
        assertEquals(View.GONE, overlay.getVisibility());
        plain.showAdView();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        WebView page = (WebView) overlay.getChildAt(0);
        assertEquals("http://end", shadowOf(page).getLastLoadedUrl());
        // A link loaded inside the end card goes to onOverlayClick, and the overlay's second child
        // closes it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://link");
        overlay.getChildAt(1).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(Arrays.asList("link http://link", "close"), heard);

        mediaView.removeAllViews();
        BaseVideoAdView managed = show(new JSONObject().put("endcard_url", "http://end")
                .put("dl_template", new JSONObject(TEMPLATE)).toString(), new VideoOption(false, false, false), true);
        assertEquals(1f, preparedVolume(managed), 0f);
        // With a template, no default end card is added, and the template's own overlay takes its
        // place.
        assertEquals(1, mediaView.getChildCount());
        View templateOverlay = ((ViewGroup) mediaView.getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, templateOverlay.getVisibility());
        heard.clear();
        templateOverlay.performClick();
        assertEquals(View.GONE, templateOverlay.getVisibility());
        assertEquals(Arrays.asList("close"), heard);
        managed.showAdView();
        // pauseAd hides the template overlay, and a later showAdView shows it again.
        managed.pauseAd();
        assertEquals(View.GONE, templateOverlay.getVisibility());
        managed.showAdView();
        assertEquals(View.VISIBLE, templateOverlay.getVisibility());
    }

    @Test
    public void playerHostTakesPlayerAndPanelAndGivesThemBack() throws Exception {
        final FrameLayout host = new FrameLayout(activity);
        // The registration is static, so the finally block clears it to keep it from reaching
        // other tests.
        ComponentRegistry.register("host", new PlayerHost() {
            @Override
            public void attachControlPanel(VideoControlPanel panel) {
                host.addView(panel);
            }

            @Override
            public void attachPlayer(VideoPlayerView player) {
                host.addView(player);
            }
        });
        try {
            BaseVideoAdView view = show("{\"component_key\":\"host\"}", new VideoOption(true, false, false), false);
            VideoPlayerView player = view.getPlayer();
            VideoControlPanel panel = (VideoControlPanel) mediaView.getChildAt(1);
            // bindToAdView moves the player and panel to the host through attachPlayer and
            // attachControlPanel. It leaves a placeholder of the media view's size in their place.
            view.bindToAdView();
            assertEquals(1, mediaView.getChildCount());
            View placeholder = mediaView.getChildAt(0);
            assertEquals(200, placeholder.getLayoutParams().width);
            assertEquals(100, placeholder.getLayoutParams().height);
            assertSame(host, panel.getParent());
            assertSame(host, player.getParent());
            panel.show();
            // While the panel is hosted, showing it also shows its progress bar.
            assertEquals(View.VISIBLE, panel.getChildAt(2).getVisibility());

            // restoreViews removes the placeholder and moves the player and panel back into the
            // media view.
            view.restoreViews();
            assertNull(placeholder.getParent());
            assertSame(mediaView, player.getParent());
            assertSame(mediaView, panel.getParent());
            panel.show();
            // Back in the media view, showing the panel leaves both the progress bar and the cover
            // hidden.
            assertEquals(View.GONE, panel.getChildAt(2).getVisibility());
            assertEquals(View.GONE, panel.getChildAt(0).getVisibility());
        } finally {
            ComponentRegistry.register("host", null);
        }
    }
}
