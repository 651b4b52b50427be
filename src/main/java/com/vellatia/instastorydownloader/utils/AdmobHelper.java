/*
 * Both helpers take the show flag as a parameter and return at once when it is false;
 * ImageActivity passes ADSHOWN. The banner is added to the container before it loads, so the view
 * is in place while the request is pending. The interstitial is shown only from its load callback,
 * so nothing appears if loading never completes.
 */
package com.vellatia.instastorydownloader.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Banner and interstitial ads of the app. Nothing is shown while ADSHOWN is false.
 */
public class AdmobHelper {
    public static boolean ADSHOWN = true;
    // Google's published test ad units.
    private static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Adds a banner to the container and asks it to load.
     */
    public static void showBannerAd(Context context, RelativeLayout relativeLayout, boolean show) {
        if (!show) {
            return;
        }
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_ID);
        // No layout params are given, so the banner takes RelativeLayout's default position at the
        // top left.
        relativeLayout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads an interstitial and shows it once it has loaded.
     */
    public static void showInterstitialAd(Activity activity, boolean show) {
        if (!show) {
            return;
        }
        // This is final so the anonymous listener can reach the same instance it must show.
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(INTERSTITIAL_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
