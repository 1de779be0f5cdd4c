/*
 * Loads a Facebook interstitial ad and shows it as soon as it arrives. load attaches a listener
 * and then starts loading. Only onAdLoaded acts: it sets loaded and calls show. Errors and other
 * events are ignored, so a failed load leaves loaded false and shows nothing.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class InterstitialAdLoader {
    boolean loaded = false;
    InterstitialAd interstitialAd;

    /**
     * The caller creates the ad. The listener is attached before loadAd so that the load callbacks
     * reach it.
     */
    public void load(Context context, final InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                InterstitialAdLoader.this.loaded = true;
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }
}
