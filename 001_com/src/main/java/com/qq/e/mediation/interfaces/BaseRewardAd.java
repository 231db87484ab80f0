package com.qq.e.mediation.interfaces;

import android.app.Activity;

/**
 * A rewarded video ad that a mediation adapter extends; lq.adutil.AdUiPoster runs its load and
 * shows on the main thread.
 */
public abstract class BaseRewardAd {

    /** Starts loading the ad. */
    public abstract void loadAD();

    /** Shows the ad over the given activity. */
    public abstract void showAD(Activity activity);

    /** Shows the ad without an activity given. */
    public abstract void showAD();
}
