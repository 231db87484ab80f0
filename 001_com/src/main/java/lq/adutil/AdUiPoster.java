/*
 * Static helpers that move ad SDK calls onto the Android main thread. Each method wraps one ad
 * call in a Runnable and posts it to the front of the main-looper queue, then returns at once, so
 * the ad call runs later even when the caller is already on the main thread. Show helpers that
 * take an Activity fall back to the ad's no-argument variant when the activity is null.
 */
package lq.adutil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.mediation.interfaces.BaseBannerAd;
import com.qq.e.mediation.interfaces.BaseInterstitialAd;
import com.qq.e.mediation.interfaces.BaseNativeUnifiedAd;
import com.qq.e.mediation.interfaces.BaseRewardAd;
import com.qq.e.mediation.interfaces.BaseSplashAd;

public class AdUiPoster {

	/**
	 * Bound to the main looper when the class loads, so these methods can be called from any
	 * thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void loadBannerAd(BaseBannerAd bannerAd) {
		// postAtFrontOfQueue places the task ahead of pending messages, so several calls made in a
		// row run in reverse order, the last posted first.
		mainHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				bannerAd.loadAD();
			}
		});
	}

	public static void loadFullScreenInterstitial(BaseInterstitialAd interstitialAd) {
		mainHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				interstitialAd.loadFullScreenAD();
			}
		});
	}

	public static void showInterstitialAd(final BaseInterstitialAd interstitialAd, final Activity activity) {
		mainHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				interstitialAd.showFullScreenAD(activity);
			}
		});
	}

	/**
	 * adCount is passed to loadData unchanged when the task runs.
	 */
	public static void loadNativeAdData(final BaseNativeUnifiedAd nativeUnifiedAd, final int adCount) {
		mainHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				nativeUnifiedAd.loadData(adCount);
			}
		});
	}

	public static void loadRewardAd(final BaseRewardAd rewardAd) {
		mainHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				rewardAd.loadAD();
			}
		});
	}

	public static void showRewardAd(final BaseRewardAd rewardAd, final Activity activity) {
		mainHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				// A null activity selects the no-argument showAD overload.
				if( activity != null ) {
					rewardAd.showAD(activity);
				}else{
					rewardAd.showAD();
				}
			}
		});
	}

	public static void fetchSplashAd(final BaseSplashAd splashAd) {
		mainHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				splashAd.fetchAdOnly();
			}
		});
	}

	public static void showSplashAd(final BaseSplashAd splashAd,final ViewGroup container) {
		mainHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				splashAd.showAd(container);
			}
		});
	}

	public static void loadInterstitialAd(final BaseInterstitialAd interstitialAd) {
		mainHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				interstitialAd.loadAd();
			}
		});
	}

	public static void showInterstitial(final BaseInterstitialAd interstitialAd, final Activity activity) {
		mainHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				// A null activity selects the no-argument show overload.
				if (activity != null) {
					interstitialAd.show(activity);
				} else {
					interstitialAd.show();
				}
			}
		});
	}

	public static void showInterstitialPopup(final BaseInterstitialAd interstitialAd, final Activity activity) {
		mainHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				// Same fallback: with no activity, the popup is shown without one.
				if (activity != null) {
					interstitialAd.showAsPopupWindow(activity);
				} else {
					interstitialAd.showAsPopupWindow();
				}
			}
		});
	}

}
