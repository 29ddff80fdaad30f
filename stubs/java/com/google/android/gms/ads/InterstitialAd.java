package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for AdMob's interstitial: no ad network is reached. loadAd reports the ad loaded at
 * once, and show opens a plain dialog naming the ad unit.
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored and onAdLoaded is called at once, where AdMob loads over the network
     * asynchronously. show opens an AlertDialog, not a full-screen ad.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void show() {
        if (loaded) {
            new AlertDialog.Builder(context).setTitle("Ad").setMessage(adUnitId)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
