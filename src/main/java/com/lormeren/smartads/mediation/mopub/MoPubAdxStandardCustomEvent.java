/*
 * Loads a Google AdView banner on MoPub's behalf and reports its outcome through MoPub's banner
 * listener. loadBanner reads the ad unit id from the server extras, sizes the banner from the
 * current activity's screen and starts the request. The inner AdViewListener then turns Google
 * callbacks into MoPub ones, using the listener and view that loadBanner stored. onInvalidate
 * detaches and destroys that view, so it has work to do only after loadBanner has created one.
 */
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

public class MoPubAdxStandardCustomEvent extends CustomEventBanner {

    /**
     * Instance logger tagged "SmartAds" and named after the runtime class.
     */
    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    /**
     * Key under which MoPub's server extras carry the ad unit id; it is filled once in the static
     * block from the ADX network model's mediation tag.
     */
    private static final String AD_UNIT_ID_KEY;

    private AdView mGoogleAdView;
    private CustomEventBannerListener mBannerListener;

    /**
     * Kept after a load so onAdLoaded can record which ad unit filled.
     */
    private String adUnitId = "";

    static {
        AD_UNIT_ID_KEY = NetworkModel.ADX.getParamTagMediation();
    }

    public MoPubAdxStandardCustomEvent() {
        logger.verbose("instance created");
    }

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        logger.verbose("loadBanner - [serverExtras = %s]", serverExtras);
        mBannerListener = customEventBannerListener;

        // A missing key fails at once with a configuration error and no view is created; only the
        // key's presence is checked, so an empty value still goes on to a request.
        if (extrasAreValid(serverExtras)) {
            adUnitId = serverExtras.get(AD_UNIT_ID_KEY);
            // The size comes from the activity held by AdTypeManager, not from the context passed
            // in, while the view itself is built on that context.
            final AdSize size = findBetterBannerSize(AdTypeManager.Companion.getInstance().getActivity());
            mGoogleAdView = new AdView(context);
            mGoogleAdView.setAdListener(new AdViewListener());
            mGoogleAdView.setAdUnitId(adUnitId);
            mGoogleAdView.setAdSize(size);
            // The request starts from the shared Google Ads builder and names MoPub as the
            // requesting agent.
            final AdRequest adRequest = GoogleAdsNetworkAdUtils
                    .INSTANCE
                    .createGoogleAdsAdRequestBuilder()
                    .setRequestAgent("MoPub")
                    .build();

            // If the Google Ads classes cannot be loaded at runtime, MoPub is told NETWORK_NO_FILL
            // instead of the error propagating out of loadBanner.
            try {
                mGoogleAdView.loadAd(adRequest);
            } catch (NoClassDefFoundError e) {
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }

        } else {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
        Views.removeFromParent(mGoogleAdView);

        if (mGoogleAdView != null) {
            // Clearing the listener before destroy stops later Google callbacks from reaching a
            // MoPub listener that has been invalidated.
            mGoogleAdView.setAdListener(null);
            mGoogleAdView.destroy();
        }
    }

    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        return serverExtras.containsKey(AD_UNIT_ID_KEY);
    }

    /**
     * Picks a standard banner by screen diagonal, with inclusive thresholds: 8.4 inches gives
     * LEADERBOARD, exactly 7.0 or 7.5 gives FULL_BANNER, and a 6-inch phone falls through to
     * BANNER.
     */
    private AdSize findBetterBannerSize(Activity activity) {
        double screenSizeInInches = ScreenMetrics.screenSizeInInches(activity);
        if(screenSizeInInches >= 8) {
            return AdSize.LEADERBOARD;
        }
        if(screenSizeInInches >= 7) {
            return AdSize.FULL_BANNER;
        }
        return AdSize.BANNER;
    }

    /**
     * Bridges Google's AdListener callbacks to the MoPub banner listener; closed and
     * left-application events are only logged.
     */
    private class AdViewListener extends AdListener {
        @Override
        public void onAdClosed() {
            logger.verbose("onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            logger.verbose("onAdFailedToLoad - [errorCode = %d]", errorCode);
            // The null check covers callbacks that arrive when no load has stored a listener.
            if (mBannerListener != null) {
                mBannerListener.onBannerFailed(getMoPubErrorCode(errorCode));
            }
        }

        @Override
        public void onAdLeftApplication() {
            logger.verbose("onAdLeftApplication");
        }

        @Override
        public void onAdLoaded() {
            logger.verbose("onAdLoaded");
            // Records MoPub-over-ADX and the ad unit before telling MoPub, so the mediation info
            // is already set when MoPub reacts to the load.
            StandardMediationInfo.INSTANCE.setInfo(NetworkModel.MOPUB, NetworkModel.ADX, adUnitId);
            if (mBannerListener != null) {
                mBannerListener.onBannerLoaded(mGoogleAdView);
            }
        }

        @Override
        public void onAdOpened() {
            logger.verbose("onAdOpened");
            // Google's opened event is forwarded to MoPub as a click.
            if (mBannerListener != null) {
                mBannerListener.onBannerClicked();
            }
        }

        /**
         * Maps the four handled Google request error codes to MoPub codes, with INVALID_REQUEST
         * becoming a configuration error; any other value stays UNSPECIFIED.
         */
        private MoPubErrorCode getMoPubErrorCode(int errorCode) {
            MoPubErrorCode moPubErrorCode = MoPubErrorCode.UNSPECIFIED;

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
            }

            return moPubErrorCode;
        }

    }

    /**
     * Package-level access to the current Google view, which stays null until loadBanner runs with
     * valid extras.
     */
    @Deprecated
    AdView getGoogleAdView() {
        return mGoogleAdView;
    }
}
