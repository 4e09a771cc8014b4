package com.ralsanor.photos.utility;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's use of the ads service: one interstitial, loaded at the start and shown after actions,
 * and a banner on the main screen.
 */
public class AdManager {
    public static InterstitialAd interstitialAd;

    public AdManager(Context context) {
        interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void bannerAds(RelativeLayout layout, AdSize adSize) {
        AdView adView = new AdView(layout.getContext());
        adView.setAdSize(adSize);
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial when one is loaded and starts loading the next one.
     */
    public static void interstitialShow(int adNumber) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
