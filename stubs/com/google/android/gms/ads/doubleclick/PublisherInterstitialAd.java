package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Stand-in for the Google Mobile Ads SDK's PublisherInterstitialAd, for building and running
 * SmartAds here: it behaves as the InterstitialAd stand-in (no network; a load is answered on the
 * main looper, filled for a non-blank ad unit id and failed with
 * AdRequest.ERROR_CODE_INVALID_REQUEST otherwise; show() on a loaded ad answers onAdOpened then
 * onAdClosed), taking a PublisherAdRequest.
 */
public class PublisherInterstitialAd extends InterstitialAd {

    public PublisherInterstitialAd(Context context) {
        super(context);
    }

    public void loadAd(PublisherAdRequest adRequest) {
        super.loadAd(null);
    }
}
