/*
 * Stand-in for Google's ads SDK, which is not served here: just what the app calls. No ad is
 * ever served.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Loading serves no ad, so its listener never hears of one and nothing is shown. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void show() {
    }
}
