package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener, for building and
 * running SmartAds here: told once start-up is complete.
 */
public interface OnInitializationCompleteListener {

    void onInitializationComplete();
}
