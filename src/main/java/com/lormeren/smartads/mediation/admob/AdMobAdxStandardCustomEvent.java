/*
 * Builds a Google AdView for the unit id and size that AdMob mediation passes in, loads it with
 * the request from GoogleAdsNetworkAdUtils, and returns the view itself as the banner.
 * requestBannerAd stores the listener and unit id, and the anonymous AdListener reads them later
 * when results arrive. On a load, the listener also records the ADMOB/ADX pair in the shared
 * StandardMediationInfo. Pause, resume and destroy are passed on to the view once it exists.
 */
package com.lormeren.smartads.mediation.admob;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.standard.StandardMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.lormeren.smartads.networkAd.manager.googleAd.GoogleAdsNetworkAdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class AdMobAdxStandardCustomEvent implements CustomEventBanner {

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private AdView adView;

    private CustomEventBannerListener listener;

    /**
     * Empty until a request arrives; onAdLoaded records this value in StandardMediationInfo.
     */
    private String adUnitId = "";


    public AdMobAdxStandardCustomEvent() {
        logger.verbose("instance created");
    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String adUnitId, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        logger.verbose("requestBannerAd - [serverParameter = %s]", adUnitId);

        // Both fields must be set before loadAd, because the AdListener callbacks read them rather
        // than the method parameters.
        this.adUnitId = adUnitId;
        this.listener = listener;

        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);

        // The listener is attached before loadAd so that the result of this load reaches the
        // mediation listener.
        adView.setAdListener(getAdListener());
        adView.loadAd(GoogleAdsNetworkAdUtils.INSTANCE.createGoogleAdsAdRequest());
    }

    private AdListener getAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                logger.verbose("onAdLoaded");
                super.onAdLoaded();

                // Overwrites the shared StandardMediationInfo with this network pair and unit id
                // before AdMob is told, so whoever reads it sees the source of the banner just
                // loaded.
                StandardMediationInfo.INSTANCE.setInfo(NetworkModel.ADMOB, NetworkModel.ADX, adUnitId);
                // The loaded AdView is itself the banner that AdMob displays.
                listener.onAdLoaded(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                logger.verbose("onAdFailedToLoad - [errorCode = %d]", errorCode);
                super.onAdFailedToLoad(errorCode);

                listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                logger.verbose("onAdLeftApplication");
                super.onAdLeftApplication();

                listener.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                logger.verbose("onAdOpened");
                super.onAdOpened();

                listener.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                logger.verbose("onAdClosed");
                super.onAdClosed();

                listener.onAdClosed();
            }

            // Impressions and clicks are only logged and are not forwarded to the mediation
            // listener.
            @Override
            public void onAdImpression() {
                logger.verbose("onAdImpression");
            }

            @Override
            public void onAdClicked() {
                logger.verbose("onAdClicked");
            }
        };
    }

    @Override
    public void onDestroy() {
        logger.verbose("onDestroy");
        // The null checks in the three lifecycle methods cover calls that arrive before any
        // requestBannerAd.
        if (adView != null) {
            adView.destroy();
        }
    }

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
}
