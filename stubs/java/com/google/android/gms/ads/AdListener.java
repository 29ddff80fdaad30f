package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad listener: the one event the app listens to.
 */
public abstract class AdListener {
    /**
     * Only this callback exists; AdMob's AdListener has more.
     */
    public void onAdLoaded() {
    }
}
