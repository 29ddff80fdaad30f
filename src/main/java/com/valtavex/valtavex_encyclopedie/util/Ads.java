/*
 * Both ad kinds are created against the wrapped Activity. Each call builds a fresh ad view or
 * interstitial, so calling twice loads two.
 */
package com.valtavex.valtavex_encyclopedie.util;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the app's ads: a Facebook banner into a container, and an AdMob interstitial that shows
 * as soon as it has loaded.
 */
public class Ads {
    private Activity activity;

    public Ads(Activity activity) {
        this.activity = activity;
    }

    public void loadBannerFacebook(RelativeLayout container, String placementId) {
        // Added to the container before loading so it holds its place in the layout at the fixed
        // 50 dp banner height.
        AdView adView = new AdView(activity, placementId, AdSize.BANNER_HEIGHT_50);
        container.addView(adView);
        adView.loadAd();
    }

    public void loadInterstitialAdmob(String adUnitId) {
        // Final so that the listener can show this same instance once it has loaded.
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Showing only from onAdLoaded means a failed load shows nothing.
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
