/*
 * Checks that AdUiPoster's static helpers, called off the main thread, do not call the ad there
 * but post each call to the main looper. A worker thread makes fourteen calls and is joined, and
 * nothing is recorded until the main looper is idled. The recorded order is then the exact reverse
 * of the calling order, since each call is posted to the front of the queue. A null Activity
 * passed to a show helper reaches the ad's no-argument variant. A given Activity or container
 * reaches the ad as the same object.
 */
package lq.adutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.mediation.interfaces.BaseBannerAd;
import com.qq.e.mediation.interfaces.BaseInterstitialAd;
import com.qq.e.mediation.interfaces.BaseNativeUnifiedAd;
import com.qq.e.mediation.interfaces.BaseRewardAd;
import com.qq.e.mediation.interfaces.BaseSplashAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdUiPosterTest {

    /**
     * Written only from the main thread through record, so no locking is needed.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The activity is built but never started; it serves only as an object to compare against.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final ViewGroup container = new FrameLayout(activity);

    /** Records a call the ad received, which must come on the main thread. */
    private void record(String call) {
        // Fails if a call reaches the ad on the worker thread.
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        calls.add(call);
    }

    private String with(Object given, Object expected) {
        // Identity, not equality, so "(given)" shows that the exact object passed in reached the
        // ad.
        return given == expected ? "(given)" : "(other)";
    }

    /** Calls made on another thread run on the main looper, last posted first, with null activities falling back. */
    @Test
    public void postsEveryCallToMainLooperFrontFirstWithNullActivityFallbacks() throws Exception {
        // Each anonymous ad overrides only the methods the helpers call, and records a label
        // naming the method.
        BaseBannerAd banner = new BaseBannerAd() {
            @Override public void loadAD() { record("banner.loadAD"); }
        };
        BaseInterstitialAd interstitial = new BaseInterstitialAd() {
            @Override public void loadFullScreenAD() { record("loadFullScreenAD"); }
            @Override public void showFullScreenAD(Activity a) { record("showFullScreenAD" + with(a, activity)); }
            @Override public void loadAd() { record("loadAd"); }
            @Override public void show(Activity a) { record("show" + with(a, activity)); }
            @Override public void show() { record("show()"); }
            @Override public void showAsPopupWindow(Activity a) { record("showAsPopupWindow" + with(a, activity)); }
            @Override public void showAsPopupWindow() { record("showAsPopupWindow()"); }
        };
        BaseNativeUnifiedAd nativeAd = new BaseNativeUnifiedAd() {
            @Override public void loadData(int count) { record("loadData(" + count + ")"); }
        };
        BaseRewardAd reward = new BaseRewardAd() {
            @Override public void loadAD() { record("reward.loadAD"); }
            @Override public void showAD(Activity a) { record("showAD" + with(a, activity)); }
            @Override public void showAD() { record("showAD()"); }
        };
        BaseSplashAd splash = new BaseSplashAd() {
            @Override public void fetchAdOnly() { record("fetchAdOnly"); }
            @Override public void showAd(ViewGroup c) { record("showAd" + with(c, container)); }
        };

        // The calls are made from a new thread so that the helpers must hand them to the main
        // looper.
        Thread caller = new Thread(() -> {
            AdUiPoster.loadBannerAd(banner);
            AdUiPoster.loadFullScreenInterstitial(interstitial);
            AdUiPoster.showInterstitialAd(interstitial, activity);
            AdUiPoster.loadNativeAdData(nativeAd, 3);
            AdUiPoster.loadRewardAd(reward);
            AdUiPoster.showRewardAd(reward, activity);
            AdUiPoster.showRewardAd(reward, null);
            AdUiPoster.fetchSplashAd(splash);
            AdUiPoster.showSplashAd(splash, container);
            AdUiPoster.loadInterstitialAd(interstitial);
            AdUiPoster.showInterstitial(interstitial, activity);
            AdUiPoster.showInterstitial(interstitial, null);
            AdUiPoster.showInterstitialPopup(interstitial, activity);
            AdUiPoster.showInterstitialPopup(interstitial, null);
        });
        caller.start();
        // Joining first means every post is queued before anything is checked.
        caller.join();
        // Nothing has run yet, because queued work on the main looper runs only when it is idled.
        assertTrue(calls.isEmpty());

        // Runs everything queued on the main looper, in queue order.
        shadowOf(Looper.getMainLooper()).idle();

        // The list is the calling order reversed: the last call, the null popup, comes first, and
        // the first call, banner.loadAD, comes last.
        assertEquals(Arrays.asList("showAsPopupWindow()", "showAsPopupWindow(given)", "show()", "show(given)",
                "loadAd", "showAd(given)", "fetchAdOnly", "showAD()", "showAD(given)", "reward.loadAD",
                "loadData(3)", "showFullScreenAD(given)", "loadFullScreenAD", "banner.loadAD"), calls);
    }
}
