package com.google.ads.mediation.admob;

/**
 * Stand-in for the Google Mobile Ads SDK's AdMobAdapter, for building and running SmartAds here:
 * only its class object is used, as the key of the AdMob network-extras bundle.
 */
public class AdMobAdapter {
}
