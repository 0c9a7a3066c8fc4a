/*
 * Serves AdMob interstitial mediation requests with an Audience Network interstitial.
 * requestInterstitialAd rejects an empty placement, creates the ad with an InterstitialListener
 * attached, applies the child-directed flag from the mediation request, and then loads. The inner
 * listener reads the outer fields to forward load, display, dismiss, click and error events to the
 * AdMob listener. Errors are translated by convertErrorCode. showInterstitial shows the ad only
 * once it has loaded.
 */
package com.lormeren.smartads.mediation.admob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class AdMobFANInterstitialCustomEvent implements CustomEventInterstitial {
    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    /**
     * Null until a request with a non-empty placement arrives.
     */
    private InterstitialAd mInterstitialAd;
    private CustomEventInterstitialListener mInterstitialListener;
    /**
     * Set even when the placement is empty. onAdLoaded records it in the shared
     * InterstitialMediationInfo.
     */
    private String placementId = "";

    public AdMobFANInterstitialCustomEvent() {
        logger.verbose("instance created");
    }

    @Override
    public void requestInterstitialAd(Context context,
                                      CustomEventInterstitialListener customEventInterstitialListener,
                                      String serverParameter,
                                      MediationAdRequest mediationAdRequest,
                                      Bundle bundle) {
        logger.verbose("requestInterstitialAd - [serverParameter = %s]", serverParameter);

        mInterstitialListener = customEventInterstitialListener;
        placementId = serverParameter;

        // A null or empty placement fails at once with the AdMob invalid-request code, and no ad
        // object is created.
        if (TextUtils.isEmpty(serverParameter)) {
            logger.error("Failed to request ad, placement is null or empty.");
            mInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        mInterstitialAd = new InterstitialAd(context, serverParameter);
        // The inner listener reaches mInterstitialListener and placementId through the outer
        // instance, so both must be set before loading.
        mInterstitialAd.setAdListener(new InterstitialListener());

        // AdSettings is set through a static call, so the child-directed flag applies to Audience
        // Network requests made after this point, not only to this ad.
        buildAdRequest(mediationAdRequest);

        mInterstitialAd.loadAd();
    }

    @Override
    public void showInterstitial() {
        logger.verbose("showInterstitial");

        // When the ad has not loaded, nothing is shown and no callback is sent to the listener.
        if (mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onDestroy() {
        logger.verbose("onDestroy");

        // No ad object exists if the placement was rejected or no request was made.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
    }

    @Override
    public void onPause() {
        // Pause and resume only log, because the interstitial object has no pause or resume call
        // here.
        logger.verbose("onPause");
    }

    @Override
    public void onResume() {
        logger.verbose("onResume");
    }

    // Maps Audience Network error codes to AdMob error codes
    private int convertErrorCode(AdError error) {
        // A null error maps to an internal error.
        if (error == null) {
            return AdRequest.ERROR_CODE_INTERNAL_ERROR;
        }

        // Network and server errors map to a network error, no fill maps to no fill, and loading
        // too often maps to an invalid request. Any other code maps to an internal error.
        switch (error.getErrorCode()) {
            case AdError.NETWORK_ERROR_CODE:
            case AdError.SERVER_ERROR_CODE:
                return AdRequest.ERROR_CODE_NETWORK_ERROR;
            case AdError.NO_FILL_ERROR_CODE:
                return AdRequest.ERROR_CODE_NO_FILL;
            case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                return AdRequest.ERROR_CODE_INVALID_REQUEST;
            default:
                return AdRequest.ERROR_CODE_INTERNAL_ERROR;
        }
    }

    private void buildAdRequest(MediationAdRequest adRequest) {
        // A null request leaves the static child-directed setting as it was.
        if (adRequest != null) {
            // Only the value 1 marks the request as child-directed. Any other tag value sets the
            // flag to false.
            boolean isChildDirected = adRequest.taggedForChildDirectedTreatment() == 1;
            AdSettings.setIsChildDirected(isChildDirected);
        }
    }

    /*
    * InterstitialAdListener
    * */

    private class InterstitialListener implements InterstitialAdListener {
        @Override
        public void onAdClicked(Ad ad) {
            logger.verbose("onAdClicked");
            // A click is reported as a click and then as leaving the application. The opened
            // callback comes separately from onInterstitialDisplayed.
            mInterstitialListener.onAdClicked();
            mInterstitialListener.onAdLeftApplication();
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            logger.verbose("onInterstitialDismissed");
            // A dismissal of the interstitial is reported to AdMob as the ad closing.
            mInterstitialListener.onAdClosed();
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            logger.verbose("onInterstitialDisplayed");
            // The moment the interstitial is displayed is reported as the ad opening.
            mInterstitialListener.onAdOpened();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            logger.verbose("onAdLoaded");
            // Overwrites the shared interstitial mediation info with this network and placement
            // before AdMob is told the ad loaded.
            InterstitialMediationInfo.INSTANCE.setInfo(NetworkModel.ADMOB, NetworkModel.AUDIENCE_NETWORK, placementId);
            mInterstitialListener.onAdLoaded();
        }

        @Override
        public void onError(Ad ad, AdError error) {
            String message = error.getErrorMessage();

            // An empty message is left out of the log, but the error is still reported to the
            // listener below.
            if (!TextUtils.isEmpty(message)) {
                logger.verbose("onError - [error message = %s]", message);
            } else {
                logger.verbose("onError");
            }

            // The listener gets the AdMob code. For example, NO_FILL_ERROR_CODE becomes
            // ERROR_CODE_NO_FILL.
            mInterstitialListener.onAdFailedToLoad(convertErrorCode(error));
        }

        /**
         * Impressions are not forwarded to the AdMob listener.
         */
        @Override
        public void onLoggingImpression(Ad ad) {
            // Nothing to do
        }
    }

}
