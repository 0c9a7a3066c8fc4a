/*
 * Adapts a Facebook Audience Network banner to AdMob's custom-event banner interface. AdMob calls
 * requestBannerAd with the placement id as the server parameter. The method checks that id, sets
 * the global child-directed flag from the mediation request, builds an AdView whose Facebook size
 * depends on the screen diagonal, and starts the load. The inner listener then forwards Facebook
 * load, error and click callbacks to the stored AdMob listener, translating error codes. On
 * success it first records the serving networks in StandardMediationInfo. onDestroy releases the
 * view, while pause and resume only log.
 */
package com.lormeren.smartads.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.AdTypeManager;
import com.lormeren.smartads.adtype.standard.StandardMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.lormeren.smartads.helper.ScreenMetrics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class AdMobFANStandardCustomEvent implements CustomEventBanner {

    private final Logger logger = Logger.getLogger("SmartAds", this.getClass().getName());
    /**
     * Created by each requestBannerAd call, handed to AdMob on load and destroyed in onDestroy.
     */
    private AdView mAdView;
    /**
     * BannerListener dereferences this without a null check, so its callbacks rely on
     * requestBannerAd having stored the listener first.
     */
    private CustomEventBannerListener mBannerListener;
    /**
     * Reported to StandardMediationInfo when a load succeeds.
     */
    private String placementId = "";
    private RelativeLayout mWrappedAdView;

    public AdMobFANStandardCustomEvent() {
        logger.verbose("instance created");
    }

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener,
                                final String serverParameter, final AdSize adSize,
                                final MediationAdRequest mediationAdRequest, final Bundle customEventExtra) {
        logger.verbose("requestBannerAd - [serverParameter = %s]", serverParameter);

        // Both fields are stored before validation, so the empty-placement path can report through
        // the listener and a failed request still leaves its id here.
        mBannerListener = listener;
        placementId = serverParameter;

        // TextUtils.isEmpty is true for both null and "", and either case fails fast without
        // creating a view.
        if (TextUtils.isEmpty(serverParameter)) {
            logger.error("Failed to request ad, placement is null or empty.");
            mBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        // Runs before the AdView exists, so the process-wide AdSettings flag is already set when
        // loadAd is called.
        buildAdRequest(mediationAdRequest);

        // Create a new ad view instance; the AdMob size only drives the layout parameters,
        // the Facebook banner size is chosen from the screen size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            adSize.getWidthInPixels(context),
            adSize.getHeightInPixels(context)
        );
        // The activity from the AdTypeManager singleton is used only to measure the screen, and
        // the view itself is built on the context AdMob passed in.
        Activity activity = AdTypeManager.Companion.getInstance().getActivity();
        com.facebook.ads.AdSize fbAdSize = findBetterBannerSize(activity);
        mAdView = new AdView(context, serverParameter, fbAdSize);
        // The inner class reads the outer fields, so callbacks report through whichever listener
        // and view the latest request stored.
        mAdView.setAdListener(new BannerListener());
        mAdView.setLayoutParams(layoutParams);

        // request the ad
        mAdView.loadAd();
    }

    @Override
    public void onDestroy() {
        logger.verbose("onDestroy");

        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void onPause() {
        logger.verbose("onPause");
    }

    @Override
    public void onResume() {
        logger.verbose("onResume");
    }

    private com.facebook.ads.AdSize findBetterBannerSize(Activity activity) {
        // The threshold is inclusive. A 10-inch tablet or an exactly 8-inch screen gets
        // BANNER_HEIGHT_90, and a 6-inch phone gets BANNER_HEIGHT_50.
        if (ScreenMetrics.screenSizeInInches(activity) >= 8) {
            return com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        } else {
            return com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        }
    }
    
    /**
     * Using the mediation ad request params, build it.
     */
    private void buildAdRequest(MediationAdRequest adRequest) {
        // With no request the global flag keeps whatever value an earlier call set.
        if (adRequest == null) {
            return;
        }

        // tag for children directed advertisement criteria
        if (adRequest.taggedForChildDirectedTreatment() == 1) {
            AdSettings.setIsChildDirected(true);
        } else {
            AdSettings.setIsChildDirected(false);
        }
    }
    
    /**
     * Convert the internal ad network error to an AdMob error.
     */
    private int convertErrorCode(AdError error) {
        // A missing error is reported as an internal error.
        if (error == null) return AdRequest.ERROR_CODE_INTERNAL_ERROR;
        
        switch (error.getErrorCode()) {
            case AdError.NETWORK_ERROR_CODE:
            case AdError.SERVER_ERROR_CODE:
                // Tell AdMob that the request was not able to load an ad due to a network error.
                return AdRequest.ERROR_CODE_NETWORK_ERROR;
            // Requests made too often are reported to AdMob as invalid requests.
            case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                return AdRequest.ERROR_CODE_INVALID_REQUEST;
            case AdError.NO_FILL_ERROR_CODE:
                // Tell AdMob that the request was successful but there are no ads available.
                return AdRequest.ERROR_CODE_NO_FILL;
        }

        // Any Facebook code not listed above, like a null error, becomes an internal error.
        return AdRequest.ERROR_CODE_INTERNAL_ERROR;
    }

    /**
     * An ad listener that forwards events from the internal ad network to the mediation layer.
     */
    private class BannerListener implements AdListener {
        @Override
        public void onError(Ad ad, AdError error) {
            String errorMessage = error.getErrorMessage();
            if (!TextUtils.isEmpty(errorMessage)) {
                logger.verbose("onError - [error message = %s]", errorMessage);
            } else {
                logger.verbose("onError");
            }

            mBannerListener.onAdFailedToLoad(convertErrorCode(error));
        }

        @Override
        public void onAdClicked(Ad ad) {
            logger.verbose("onAdClicked");
            // One Facebook click is reported to AdMob as three events in this order: clicked,
            // opened, left application.
            mBannerListener.onAdClicked();
            mBannerListener.onAdOpened();
            mBannerListener.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            logger.verbose("onAdLoaded");
            // The mediation info is recorded before AdMob is notified, so it is already set while
            // AdMob handles the load.
            StandardMediationInfo.INSTANCE.setInfo(NetworkModel.ADMOB, NetworkModel.AUDIENCE_NETWORK, placementId);
            // The Facebook view itself is handed to AdMob as the banner to display.
            mBannerListener.onAdLoaded(mAdView);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Impressions are only logged and are not forwarded to AdMob.
            logger.verbose("onLoggingImpression");
        }
    }
}
