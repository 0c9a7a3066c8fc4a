package com.lormeren.smartads.mediation.mopub;

import android.app.Activity;
import android.content.Context;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.AdTypeManager;
import com.lormeren.smartads.adtype.standard.StandardMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.lormeren.smartads.helper.ScreenMetrics;
import com.lormeren.smartads.networkAd.manager.googleAd.GoogleAdsNetworkAdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mopub.common.util.Views;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * MoPub custom event that loads an AdMob banner AdView and hands it to MoPub for display.
 */
public class MoPubAdMobStandardCustomEvent extends CustomEventBanner {

    private final Logger logger =
            Logger.getLogger("SmartAds", this.getClass().getName());

    /**
     * Key under which MoPub's server extras carry the AdMob ad unit id. It is the mediation tag of
     * the ADMOB network model.
     */
    private static final String AD_UNIT_ID_KEY = NetworkModel
            .ADMOB.getParamTagMediation();
    private CustomEventBannerListener mBannerListener;

    private AdView mGoogleAdView;
    private String adUnitId = "";

    /**
     * Constructor, logs the instance creation
     */
    public MoPubAdMobStandardCustomEvent() {
        logger.verbose("instance created");
    }

    /**
     * Load the standard ad into the memory
     * @param context Context instance
     * @param customEventBannerListener Listener for MoPub callbacks
     * @param localExtras Local extras
     * @param serverExtras Server extras
     */
    @Override
    protected void loadBanner(final Context context,
                              final CustomEventBannerListener customEventBannerListener,
                              final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        logger.verbose("loadBanner - [serverExtras = %s]", serverExtras);

        // Stored before validation so that the failure paths below can report through it.
        mBannerListener = customEventBannerListener;

        // Only the presence of the key is checked. A present key with any value goes on to a load.
        if(extrasAreValid(serverExtras)) {
            adUnitId = serverExtras.get(AD_UNIT_ID_KEY);
            // The size comes from the activity held by AdTypeManager, not from the context passed
            // in, because the screen is measured on that activity.
            final AdSize adSize = findBetterBannerSize(
                    AdTypeManager.Companion.getInstance().getActivity());

            mGoogleAdView = new AdView(context);
            mGoogleAdView.setAdListener(new AdViewListener());
            mGoogleAdView.setAdUnitId(adUnitId);
            // The unit id and the size are both set before loadAd, because the AdView needs them
            // for the request.
            mGoogleAdView.setAdSize(adSize);
            final AdRequest request = GoogleAdsNetworkAdUtils.INSTANCE
                    .createGoogleAdsAdRequestBuilder()
                    .setRequestAgent("MoPub")
                    .build();

            // NoClassDefFoundError means the Google ads classes are absent at runtime. It is
            // reported as NETWORK_NO_FILL so MoPub can move on.
            try {
                mGoogleAdView.loadAd(request);
            } catch (NoClassDefFoundError e) {
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        } else {
            mBannerListener.onBannerFailed(
                    MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * Clean the instances and the related tasks
     */
    @Override
    protected void onInvalidate() {
        // The view is detached from its layout before it is destroyed.
        Views.removeFromParent(mGoogleAdView);

        if (mGoogleAdView != null) {
            mGoogleAdView.setAdListener(null);
            // Clearing the listener first keeps destroy from forwarding any event to MoPub.
            mGoogleAdView.destroy();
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
     * Calculate the size for the standard ad
     * @param width Width
     * @param height Height
     * @return Returns the calculated AdSize
     */
    private AdSize calculateAdSize(final int width, final int height) {
        // Returns the first standard size, in the order checked, that covers both dimensions. With
        // 320x50 as BANNER, 300x100 fails BANNER on height and gives MEDIUM_RECTANGLE. 400x50
        // gives FULL_BANNER. Anything larger than LEADERBOARD in either dimension gives null.
        AdSize adSize = null;
        if (width <= AdSize.BANNER.getWidth() && height <= AdSize.BANNER.getHeight()) {
            adSize = AdSize.BANNER;
        } else if (width <= AdSize.MEDIUM_RECTANGLE.getWidth() && height <= AdSize.MEDIUM_RECTANGLE.getHeight()) {
            adSize = AdSize.MEDIUM_RECTANGLE;
        } else if (width <= AdSize.FULL_BANNER.getWidth() && height <= AdSize.FULL_BANNER.getHeight()) {
            adSize = AdSize.FULL_BANNER;
        } else if (width <= AdSize.LEADERBOARD.getWidth() && height <= AdSize.LEADERBOARD.getHeight()) {
            adSize = AdSize.LEADERBOARD;
        }
        return adSize;
    }

    /**
     * Get the best banner size for the given activity
     * @param activity Activity used to measure the screen size
     * @return Returns the banner size that fits the screen
     */
    private AdSize findBetterBannerSize(final Activity activity) {
        // Screens under 7 inches keep BANNER. From 7 up to 8 inches the result is FULL_BANNER, and
        // from 8 inches on it is LEADERBOARD. For example, 7.5 inches gives FULL_BANNER.
        AdSize adSize = AdSize.BANNER;
        final double sizeInInches = ScreenMetrics.screenSizeInInches(activity);

        if (sizeInInches >= 8.0) {
            adSize = AdSize.LEADERBOARD;
        } else if (sizeInInches >= 7.0) {
            adSize = AdSize.FULL_BANNER;
        }
        return adSize;
    }

    /**
     * Optional, getter for the Google standard ad attribute
     * @return Returns the Google standard ad attribute
     */
    @Deprecated
    AdView getGoogleAdView() {
        return mGoogleAdView;
    }

    private class AdViewListener extends AdListener {

        /**
         * Listener for the banner ad closed.
         */
        @Override
        public void onAdClosed() {
            // For banners a close only logs, and MoPub is not notified.
            logger.verbose("onAdClosed");
        }

        /**
         * Listener for the banner ad failed to load.
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            logger.verbose("onAdFailedToLoad - [errorCode = %d]", errorCode);
            if (mBannerListener != null) {
                mBannerListener.onBannerFailed(getMoPubErrorCode(errorCode));
            }
        }

        /**
         * Listener for the banner ad was left.
         */
        @Override
        public void onAdLeftApplication() {
        }

        /**
         * Listener for the banner ad loaded.
         */
        @Override
        public void onAdLoaded() {
            logger.verbose("onAdLoaded");
            // Mediation info is set before MoPub receives the view, so anything reacting to
            // onBannerLoaded sees this ad unit.
            StandardMediationInfo.INSTANCE.setInfo(
                    NetworkModel.MOPUB, NetworkModel.ADMOB, adUnitId);
            if (mBannerListener != null) {
                // MoPub receives the AdView itself and places it in its own container.
                mBannerListener.onBannerLoaded(mGoogleAdView);
            }
        }

        /**
         * Listener for the banner ad opened.
         */
        @Override
        public void onAdOpened() {
            logger.verbose("onAdOpened");
            // For banners, an opened ad is reported to MoPub as a click.
            if (mBannerListener != null) {
                mBannerListener.onBannerClicked();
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
