package com.qq.e.mediation.interfaces;

/**
 * A banner ad that a mediation adapter extends; lq.adutil.AdUiPoster runs its load on the main thread.
 */
public abstract class BaseBannerAd {

    /** Starts loading the banner. */
    public abstract void loadAD();
}
