package com.qq.e.mediation.interfaces;

import android.view.ViewGroup;

/**
 * A splash ad that a mediation adapter extends; lq.adutil.AdUiPoster runs its fetch and show on
 * the main thread.
 */
public abstract class BaseSplashAd {

    /** Fetches the ad without showing it. */
    public abstract void fetchAdOnly();

    /** Shows the fetched ad in the given container. */
    public abstract void showAd(ViewGroup container);
}
