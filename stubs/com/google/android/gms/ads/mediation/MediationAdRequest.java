package com.google.android.gms.ads.mediation;

/**
 * Stand-in for the Google Mobile Ads SDK's MediationAdRequest, for building and running SmartAds
 * here: what the AdMob host tells a custom event about the request.
 */
public interface MediationAdRequest {

    /**
     * 1 when the request is tagged as child-directed; any other value means it is not.
     */
    int taggedForChildDirectedTreatment();
}
