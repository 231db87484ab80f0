package com.qq.e.mediation.interfaces;

import android.app.Activity;

/**
 * An interstitial ad that a mediation adapter extends; lq.adutil.AdUiPoster runs its loads and
 * shows on the main thread.
 */
public abstract class BaseInterstitialAd {

    /** Starts loading the full-screen form of the ad. */
    public abstract void loadFullScreenAD();

    /** Shows the full-screen form over the given activity. */
    public abstract void showFullScreenAD(Activity activity);

    /** Starts loading the ad. */
    public abstract void loadAd();

    /** Shows the ad over the given activity. */
    public abstract void show(Activity activity);

    /** Shows the ad without an activity given. */
    public abstract void show();

    /** Shows the ad as a popup window over the given activity. */
    public abstract void showAsPopupWindow(Activity activity);

    /** Shows the ad as a popup window without an activity given. */
    public abstract void showAsPopupWindow();
}
