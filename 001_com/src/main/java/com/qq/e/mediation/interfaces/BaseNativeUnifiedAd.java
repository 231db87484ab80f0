package com.qq.e.mediation.interfaces;

/**
 * A native ad that a mediation adapter extends; lq.adutil.AdUiPoster runs its load on the main thread.
 */
public abstract class BaseNativeUnifiedAd {

    /** Starts loading the given number of ads. */
    public abstract void loadData(int count);
}
