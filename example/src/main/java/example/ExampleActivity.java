/*
 * A demo host screen that starts each SDK in onCreate and prints one line for every callback it
 * gets. It lays out a MediaView and a button, watches touches, initializes WapSDK and opens a
 * widget once init succeeds. It then builds a native video ad from TEMPLATE into the MediaView,
 * syncs voice-read data to the remote service and asks it once for a reward, and reads a config
 * flag. The activity itself is the listener for the video ad, voice-read and touch results.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.landezo.wapsdk.WapManager;
import cn.landezo.wapsdk.listener.WapInitListener;
import cn.landezo.wapsdk.listener.WapRewardListener;

import com.meltara.speech.voicereadsdk.bean.AdReward;
import com.meltara.speech.voicereadsdk.bean.AdSlot;
import com.meltara.speech.voicereadsdk.bean.VoiceConfig;
import com.meltara.speech.voicereadsdk.component.remote.VoiceReadRemoteKernel;
import com.meltara.speech.voicereadsdk.entrance.SpeechVoiceManager;
import com.meltara.speech.voicereadsdk.entrance.VoiceAdListener;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.comm.plugin.event.AdEvent;
import com.qq.e.comm.plugin.gdtnativead.video.VideoControlPanel;
import com.qq.e.comm.plugin.media.player.VideoPlayerView;
import com.qq.e.comm.plugin.nativeadunified.AdActionListener;
import com.qq.e.comm.plugin.nativeadunified.NativeUnifiedAdData;
import com.qq.e.comm.plugin.nativeadunified.video.VideoAdViewFactory;
import com.tencent.turingfd.sdk.ams.au.Cepheus;
import com.tencent.turingfd.sdk.ams.au.Chamaeleon;
import com.tencent.turingfd.sdk.ams.au.Cygnus;
import com.tencent.turingfd.sdk.ams.au.Lyra;
import com.tencent.turingfd.sdk.ams.au.Virgo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The example host's screen: a MediaView for a native video ad and a button that opens a WapSDK
 * widget. On create it starts each SDK as a host app does; each callback prints one line.
 */
public class ExampleActivity extends Activity implements AdActionListener, VideoControlPanel.PanelListener,
        VideoPlayerView.PlayerListener, VoiceAdListener, Chamaeleon {

    /** The ad's template: a full-size frame whose tap is a "click" event, holding the video. */
    static final String TEMPLATE = "{\"1\":\"Frame\",\"3\":-1,\"4\":-1,\"21\":[{\"22\":1,\"23\":\"click\",\"25\":{\"sys\":1}}],"
            + "\"2\":[{\"1\":\"Video\",\"3\":-1,\"4\":-1}]}";

    /**
     * Public so the runner can find its place in the window and tap its centre.
     */
    public MediaView mediaView;

    /**
     * Every callback prints through here, so the run's output shows the order in which the
     * callbacks came.
     */
    static void print(String line) {
        System.out.println(line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        mediaView = new MediaView(this);
        // A fixed 400-pixel height gives the view a real size, so a tap at its centre lands on it.
        content.addView(mediaView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        Button open = new Button(this);
        open.setText("Read to earn");
        open.setOnClickListener(v -> openWidget());
        content.addView(open);
        setContentView(content);

        // Touch capture
        Cygnus.watch(getWindow(), "example");
        // Passing this activity as the Chamaeleon routes touch results to onTouchResult.
        Cepheus.getInstance().register(this, "example", 1, this);

        // WapSDK: init, then open a widget
        WapManager.getInstance().initSDK(this, "example-app", new WapInitListener() {
            // The widget opens only after init succeeds; the button opens it again on demand.
            public void onSuccess() { print("WapSDK init onSuccess"); openWidget(); }
            public void onError(String msg) { print("WapSDK init onError " + msg); }
        });

        // Native video ad from a dynamic template
        try {
            // The template is nested under "dl_template" in the ad's JSON. Any parse or build
            // error is caught and printed, so the rest of onCreate still runs.
            NativeUnifiedAdData ad = new NativeUnifiedAdData(new JSONObject().put("dl_template", new JSONObject(TEMPLATE)));
            // This activity is passed as each of the three listeners, and the returned view is
            // bound to mediaView.
            VideoAdViewFactory.createVideoAdView(this, ad, new VideoOption(true, false, false), this, this, this, mediaView)
                    .setMediaView(mediaView);
        } catch (Exception e) {
            print("video ad " + e);
        }

        // Voice-read: sync to the remote service, then one call back from its side
        SpeechVoiceManager voice = SpeechVoiceManager.getVoiceManager();
        voice.setVoiceAdListener(this);
        voice.setAdSlot(new AdSlot("slot-1", "user-1"));
        voice.setVoiceConfig(new VoiceConfig("voice-app", "voice-key"));
        // The sync starts a bind whose connection arrives on the main looper. The posted task runs
        // on a later turn of that looper, so it can ask the remote side for a reward.
        VoiceReadRemoteKernel.getInstance().ensureSyncRemoteData(this);
        new Handler(getMainLooper()).post(() -> {
            // Through the remote listener this call comes back to this activity's getRewardInfo,
            // so the printed reward is the 15 coins returned there.
            AdReward reward = VoiceReadRemoteKernel.getInstance().remoteTransformLocalListener()
                    .getRewardInfo(1.5f, new AdReward("gold", 2f), 7, false);
            print("voice-read reward: " + reward.getRewardAmount() + " " + reward.getRewardName());
        });

        // Config flags
        Virgo.INSTANCE.refresh(this, HashMap::new);
        print("Virgo flag 6 allowed: " + Virgo.INSTANCE.isAllowed(6, false));
    }

    /**
     * Opens widget "w1" for "user-1". The reward outcome arrives as one printed line, either
     * success or an error code and message.
     */
    void openWidget() {
        WapManager.getInstance().openWebView(this, "user-1", "w1", new WapRewardListener() {
            public void onSuccess() { print("WapSDK reward onSuccess"); }
            public void onError(int code, String msg) { print("WapSDK reward onError " + code + " " + msg); }
        });
    }

    public void onTouchResult(String appId, int sdkAppId, int flag, Lyra lyra) {
        // A null Lyra counts as 0 points.
        print("touch result: " + appId + " flag " + flag + ", " + (lyra == null ? 0 : lyra.points.size()) + " points");
    }

    public void onClick(View v) { print("video ad onClick"); }
    public void onOverlayClick(String url) { print("video ad onOverlayClick " + url); }
    public void onOverlayClose() { print("video ad onOverlayClose"); }
    public void onAdEvent(AdEvent event) { print("video ad onAdEvent " + event.name + " " + event.data); }
    public void onPlayClick() { print("video ad onPlayClick"); }
    public void onPauseClick() { print("video ad onPauseClick"); }
    public void onVideoStart() { print("video ad onVideoStart"); }
    public void onVideoPause() { print("video ad onVideoPause"); }
    public void onVideoComplete() { print("video ad onVideoComplete"); }
    public void onVideoError(int what, int extra) { print("video ad onVideoError " + what + " " + extra); }

    public void onAdShow() { print("voice-read onAdShow"); }
    public void onAdClose() { print("voice-read onAdClose"); }
    public void onAdError(int code) { print("voice-read onAdError " + code); }
    /**
     * Always grants 15 coins, whatever price or reward is offered.
     */
    public AdReward getRewardInfo(float presentPrice, AdReward adReward, int taskId, boolean isForce) {
        print("voice-read getRewardInfo " + presentPrice + " " + adReward.getRewardAmount() + " " + adReward.getRewardName());
        return new AdReward("coins", 15f);
    }
    public void onRewardVerify(String adId, float presentPrice, int skipType, boolean isComplete) {
        print("voice-read onRewardVerify " + adId + " " + isComplete);
    }
}
