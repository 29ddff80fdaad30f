package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Facebook Audience Network banner: no ad network is reached. loadAd shows a
 * plain "Ad" placeholder of the banner's height.
 */
public class AdView extends TextView {
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    /**
     * Unlike Facebook's banner, this fetches nothing and ignores the placement id.
     */
    public void loadAd() {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }
}
