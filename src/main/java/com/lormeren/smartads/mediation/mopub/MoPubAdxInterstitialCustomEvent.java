package com.lormeren.smartads.mediation.mopub;

import android.content.Context;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.lormeren.smartads.networkAd.manager.googleAd.GoogleAdsNetworkAdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * MoPub custom event that loads an Ad Exchange interstitial through the Google Mobile Ads SDK and
 * forwards its callbacks to the MoPub listener.
 */
public class MoPubAdxInterstitialCustomEvent extends CustomEventInterstitial {

    private final Logger logger =
            Logger.getLogger("SmartAds", this.getClass().getName());

    /**
     * Key under which MoPub's server extras carry the ad unit id. It is the mediation tag of the
     * ADX network model, not of ADMOB.
     */
    private static final String AD_UNIT_ID_KEY = NetworkModel
            .ADX.getParamTagMediation();
    private CustomEventInterstitialListener mInterstitialListener;

    private InterstitialAd mGoogleInterstitialAd;
    private String adUnitId = "";

    /**
     * Constructor, logs the instance creation
     */
    public MoPubAdxInterstitialCustomEvent() {
        logger.verbose("instance created");
    }

    /**
     * Load the interstitial ad into the memory
     * @param context Context instance
     * @param customEventInterstitialListener Listener for MoPub callbacks
     * @param localExtras Local extras
     * @param serverExtras Server extras
     */
    @Override
    protected void loadInterstitial(final Context context,
                                    final CustomEventInterstitialListener customEventInterstitialListener,
                                    final Map<String, Object> localExtras,
                                    final Map<String, String> serverExtras) {
        logger.verbose("loadInterstitial - [serverExtras = %s]", serverExtras);

        // Stored before validation so that every failure path below can report through it.
        this.mInterstitialListener = customEventInterstitialListener;

        // Only the presence of the key is checked. A present key with any value, even an empty
        // one, goes on to a load.
        if(extrasAreValid(serverExtras)) {
            adUnitId = serverExtras.get(AD_UNIT_ID_KEY);

            mGoogleInterstitialAd = new InterstitialAd(context);
            // The listener is attached before loadAd, so no load callback can fire unobserved.
            mGoogleInterstitialAd.setAdListener(new InterstitialAdListener());
            mGoogleInterstitialAd.setAdUnitId(adUnitId);

            final AdRequest request = GoogleAdsNetworkAdUtils.INSTANCE
                    .createGoogleAdsAdRequestBuilder()
                    .setRequestAgent("MoPub")
                    .build();

            // NoClassDefFoundError means the Google ads classes are absent at runtime. It is
            // reported as NETWORK_NO_FILL so MoPub can move on.
            try {
                mGoogleInterstitialAd.loadAd(request);
            } catch (NoClassDefFoundError e) {
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        } else {
            // A missing ad unit key fails at once as a configuration error, and no Google ad
            // object is created.
            mInterstitialListener.onInterstitialFailed(
                    MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * Show the interstitial ad
     */
    @Override
    protected void showInterstitial() {
        logger.verbose("showInterstitial");

        if (mGoogleInterstitialAd.isLoaded()) {
            // The shared mediation info is written again just before showing, because another load
            // may have overwritten it since onAdLoaded.
            updateMediationInfo();
            mGoogleInterstitialAd.show();
        } else {
            // When the ad is not loaded, only a log line is written and no MoPub callback fires.
            logger.verbose("Tried to show a Google Play Services interstitial ad before it finished loading. Please try again.");
        }
    }

    /**
     * Clean the instances and the related tasks
     */
    @Override
    protected void onInvalidate() {
        if (mGoogleInterstitialAd != null) {
            // Detaching the listener stops late Google callbacks from reaching a MoPub listener
            // that has been invalidated.
            mGoogleInterstitialAd.setAdListener(null);
        }
    }

    /**
     * Verify if the server extras are valid
     * @param serverExtras Map with the server extras
     * @return Returns if the extras are valid
     */
    private boolean extrasAreValid(final Map<String, String> serverExtras) {
    return serverExtras.containsKey(AD_UNIT_ID_KEY);
  }

    /**
     * Optional, getter for the Google interstitial ad attribute
     * @return Returns the Google interstitial ad attribute
     */
    @Deprecated
    InterstitialAd getGoogleInterstitialAd() {
        return mGoogleInterstitialAd;
    }

    /**
     * Update the mediation info
     */
    private void updateMediationInfo() {
        // Both the interstitial and the rewarded info are set to the same network pair and id.
        InterstitialMediationInfo.INSTANCE.setInfo(
                NetworkModel.MOPUB, NetworkModel.ADX, adUnitId);
        RewardedMediationInfo.INSTANCE.setInfo(
                NetworkModel.MOPUB, NetworkModel.ADX, adUnitId);
    }

    /**
     * Maps Google ad events onto MoPub ones: closed to dismissed, left application to clicked,
     * opened to shown.
     */
    private class InterstitialAdListener extends AdListener {

        /**
         * Listener for the interstitial ad closed.
         */
        @Override
        public void onAdClosed() {
            logger.verbose("onAdClosed");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialDismissed();
            }
        }

        /**
         * Listener for the interstitial ad failed to load.
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            logger.verbose("onAdFailedToLoad - [errorCode = %d]", errorCode);
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(getMoPubErrorCode(errorCode));
            }
        }

        /**
         * Listener for the interstitial ad was left.
         */
        @Override
        public void onAdLeftApplication() {
            logger.verbose("onAdLeftApplication");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialClicked();
            }
        }

        /**
         * Listener for the interstitial ad loaded.
         */
        @Override
        public void onAdLoaded() {
            logger.verbose("onAdLoaded");
            // Mediation info is recorded before MoPub is told of the load, so anything reacting to
            // onInterstitialLoaded sees this ad unit.
            updateMediationInfo();
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialLoaded();
            }
        }

        /**
         * Listener for the interstitial ad opened.
         */
        @Override
        public void onAdOpened() {
            logger.verbose("onAdOpened");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialShown();
            }
        }

        /**
         * Private utils method to get the correct Mopub error code
         * @param errorCode Error code
         * @return Returns the matching MoPubErrorCode enum member
         */
        private MoPubErrorCode getMoPubErrorCode(final int errorCode) {
            // Known Google error codes map one to one. Any other code becomes UNSPECIFIED.
            MoPubErrorCode moPubErrorCode;
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    moPubErrorCode = MoPubErrorCode.INTERNAL_ERROR;
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    moPubErrorCode = MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    moPubErrorCode = MoPubErrorCode.NO_CONNECTION;
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    moPubErrorCode = MoPubErrorCode.NO_FILL;
                    break;
                default:
                    moPubErrorCode = MoPubErrorCode.UNSPECIFIED;
            }
            return moPubErrorCode;
        }
    }
}
