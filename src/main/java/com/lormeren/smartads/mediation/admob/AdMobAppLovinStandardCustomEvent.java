/*
 * Serves AdMob banner mediation requests with an AppLovin banner view. requestBannerAd reads a
 * zone from the server parameter's query string and maps the AdMob size to an AppLovin size,
 * failing at once with an internal error when no size fits. It then creates an AppLovinAdView
 * through reflection, with or without a zone id, and registers this instance as its load, display
 * and click listener. The AppLovin callbacks on this same object report the outcome to the stored
 * AdMob listener, with error codes translated by toAdMobErrorCode. Pause, resume and destroy reach
 * the view only when one was created.
 */
package com.lormeren.smartads.mediation.admob;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdkUtils;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.standard.StandardMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.lormeren.smartads.helper.URLHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.io.UnsupportedEncodingException;

public class AdMobAppLovinStandardCustomEvent implements CustomEventBanner,
        AppLovinAdLoadListener,
        AppLovinAdDisplayListener,
        AppLovinAdClickListener {

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());
    /**
     * Any size whose height is within the tolerance of 50 is treated as a standard banner. For
     * example, height 56 gives |50 - 56| = 6 <= 10, so BANNER is used; height 250 gives 200, so
     * the size is rejected.
     */
    private static final int BANNER_STANDARD_HEIGHT = 50;
    private static final int BANNER_HEIGHT_OFFSET_TOLERANCE = 10;
    /**
     * An empty zone stands for no zone. adReceived records it as a null id.
     */
    private static final String DEFAULT_ZONE = "";

    private CustomEventBannerListener listener;
    private AppLovinAdView adView;

    private String zone = DEFAULT_ZONE;

    public AdMobAppLovinStandardCustomEvent() {
        logger.verbose("instance created");
    }

    /*
    * CustomEventBanner
    * */

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener customEventBannerListener, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        logger.verbose("requestBannerAd - [serverParameter = %s]", serverParameter);

        // Stored for the AppLovin callbacks that arrive later on this instance.
        listener = customEventBannerListener;
        // The value is only used for the mediation info recorded in adReceived. The view gets its
        // zone from a separate parse in createAdView.
        zone = extractZone(serverParameter);

        AppLovinAdSize appLovinAdSize = appLovinAdSizeFromAdMobAdSize(adSize);

        // Return an error if we were unable to determine what size of ad to request from AppLovin
        if (appLovinAdSize == null) {
            logger.error("Unable to request AppLovin banner");
            customEventBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }

        adView = createAdView(appLovinAdSize, serverParameter, context, customEventBannerListener);
        // The result arrives asynchronously through adReceived or failedToReceiveAd on this
        // instance. A view that could not be created has already been reported as failed.
        if (adView != null) {
            adView.loadNextAd();
        }
    }

    /*
    * AppLovinAdLoadListener
    * */

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        logger.verbose("adReceived");

        // An empty zone is recorded as a null id rather than an empty string.
        String id = zone.isEmpty() ? null : zone;
        StandardMediationInfo.INSTANCE.setInfo(NetworkModel.ADMOB, NetworkModel.APPLOVIN, id);

        if (listener != null) {
            // Hands over the field view, which is the same view that loaded the ad and called
            // back.
            listener.onAdLoaded(adView);
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // The AppLovin code is logged as is and then translated before it is reported. For
        // example, NO_NETWORK becomes ERROR_CODE_NETWORK_ERROR.
        logger.verbose("failedToReceiveAd - [error code = %d]", errorCode);

        if (listener != null) {
            listener.onAdFailedToLoad(toAdMobErrorCode(errorCode));
        }
    }

    /*
    * AppLovinAdDisplayListener
    * */

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        // Display and hide events are only logged. AdMob gets opened and left-application
        // callbacks from adClicked instead.
        logger.verbose("adDisplayed");
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        logger.verbose("adHidden");
    }

    /*
    * AppLovinAdClickListener
    * */

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        logger.verbose("adClicked");

        if (listener != null) {
            // A click is reported as clicked, then opened, then left application.
            listener.onAdClicked();
            listener.onAdOpened();
            listener.onAdLeftApplication();
        }
    }

    /*
    * Utils
    * */

    private AppLovinAdSize appLovinAdSizeFromAdMobAdSize(AdSize adSize) {
        // An adaptive banner request has full width and automatic height, so it has no fixed
        // height to compare against the tolerance.
        final boolean isAdaptiveBanner = adSize.getWidth() == AdSize.FULL_WIDTH
                && adSize.getHeight() == AdSize.AUTO_HEIGHT;

        // The exact matches are tested first, and the height tolerance is tried only after them.
        // LEADERBOARD is taken as LEADER before its height would fall outside the tolerance.
        if (AdSize.BANNER.equals(adSize)
                || AdSize.LARGE_BANNER.equals(adSize)
                || isAdaptiveBanner) {
            return AppLovinAdSize.BANNER;
        } else if (AdSize.LEADERBOARD.equals(adSize)) {
            return AppLovinAdSize.LEADER;
        } else if (Math.abs(BANNER_STANDARD_HEIGHT - adSize.getHeight()) <= BANNER_HEIGHT_OFFSET_TOLERANCE) {
            return AppLovinAdSize.BANNER;
        } else {
            return null;
        }
    }

    /**
     * Returns null after it has already reported an internal error to the given listener, so the
     * caller must not report the failure again.
     */
    private AppLovinAdView createAdView(AppLovinAdSize adSize, String serverParameter, Context context, CustomEventBannerListener listener) {
        AppLovinAdView adView = null;

        try {
            // Stays null when the parameter has no "zone" key or cannot be decoded, and the view
            // is then built without a zone id.
            String zoneId = null;
            try {
                // Reads the literal key "zone". extractZone instead reads the key named by
                // NetworkModel.APPLOVIN.getParamTagMediation().
                zoneId = URLHelper.decodeQueryString(serverParameter).get("zone");
            } catch (UnsupportedEncodingException e) {
                logger.error("Could not decode 'zone' correctly: %s", serverParameter);
            }

            // If we have a zone, use it. Otherwise, do not specify (e.g. default zone)
            adView = zoneId != null
                    ? AppLovinAdView.class.getConstructor(AppLovinAdSize.class, String.class, Context.class).newInstance(adSize, zoneId, context)
                    : AppLovinAdView.class.getConstructor(AppLovinAdSize.class, Context.class).newInstance(adSize, context);
        } catch (Throwable th) {
            // Any failure while creating the view, including in the reflective constructor call,
            // is reported as an internal error, and no view is returned.
            logger.error("Unable to create AppLovinAdView.");
            // This failure is reported to the listener passed in as a parameter, which is the same
            // object requestBannerAd stored in the field.
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return null;
        }

        // Width MATCH_PARENT, height of a standard AppLovin banner
        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(context, AppLovinAdSize.BANNER.getHeight())));

        // Set ad listeners
        adView.setAdLoadListener(this);
        // One object serves as the load, display and click listener, so every AppLovin event for
        // this view arrives at the methods above.
        adView.setAdDisplayListener(this);
        adView.setAdClickListener(this);

        return adView;
    }

    /**
     * Never returns null. A missing key, a decoding failure or any other exception all give
     * DEFAULT_ZONE.
     */
    private String extractZone(String serverParameter) {
        String zone;

        try {
            zone = URLHelper.decodeQueryString(serverParameter).get(NetworkModel.APPLOVIN.getParamTagMediation());
        } catch (UnsupportedEncodingException e) {
            logger.error("Could not decode 'zone' correctly: %s", serverParameter);
            zone = DEFAULT_ZONE;
        } catch (Exception e) {
            logger.error("Could not decode 'zone' correctly: %s. \n%s", serverParameter, e.getMessage());
            zone = DEFAULT_ZONE;
        }
        // A query string without the key gives null from get, which is replaced with the empty
        // default.
        return zone != null ? zone : DEFAULT_ZONE;
    }

    /**
     * adView is null when no request was made, when the size was not supported, or when the view
     * could not be created.
     */
    @Override
    public void onPause() {
        logger.verbose("onPause");
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        logger.verbose("onResume");
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        logger.verbose("onDestroy");
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Maps AppLovin error codes onto the AdMob codes for no fill and network error. Every other
     * value becomes an internal error.
     */
    private static int toAdMobErrorCode(final int appLovinErrorCode) {
        if (appLovinErrorCode == AppLovinErrorCodes.NO_FILL) {
            return AdRequest.ERROR_CODE_NO_FILL;
        } else if (appLovinErrorCode == AppLovinErrorCodes.FETCH_AD_TIMEOUT || appLovinErrorCode == AppLovinErrorCodes.NO_NETWORK) {
            return AdRequest.ERROR_CODE_NETWORK_ERROR;
        } else {
            return AdRequest.ERROR_CODE_INTERNAL_ERROR;
        }
    }
}
