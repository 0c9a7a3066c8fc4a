package com.lormeren.smartads.mediation.admob;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.lormeren.smartads.networkAd.manager.googleAd.GoogleAdsNetworkAdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Custom event that serves an interstitial from a Google InterstitialAd. The server parameter is
 * the ad unit id, and the ad's callbacks are forwarded to the mediation listener.
 */
public class AdMobAdxInterstitialCustomEvent implements CustomEventInterstitial {

	private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

	private InterstitialAd interstitialAd;

	private CustomEventInterstitialListener listener;

    /**
     * Set on every request and read by onAdLoaded to record which unit filled.
     */
    private String adUnitId = "";

    /**
     * True from a load until the ad is shown, while AdMob still waits to show this request's ad.
     */
    private boolean awaitingShow = false;

	public AdMobAdxInterstitialCustomEvent() {
		logger.verbose("instance created");
	}

	@Override
	public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String adUnitId, MediationAdRequest mediationAdRequest, Bundle bundle) {
		logger.verbose("requestInterstitialAd - [serverParameter = %s]", adUnitId);

		// Set the instance's adUnitId and listener variables to
		// the parameters passed in to this method. These fields will be used
		// throughout this instance's lifecycle.
		this.adUnitId = adUnitId;
		this.listener = listener;

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        // The listener is attached before load() so that no callback from the first load is
        // missed.
        interstitialAd.setAdListener(getAdListener());
        load();
	}

    private AdListener getAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                logger.verbose("onAdLoaded");
                super.onAdLoaded();

                // Mediation info is recorded before the listener is told, so anything reacting to
                // onAdLoaded already sees this network and unit.
                InterstitialMediationInfo.INSTANCE.setInfo(NetworkModel.ADMOB, NetworkModel.ADX, adUnitId);
                awaitingShow = true;
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                logger.verbose("onAdFailedToLoad - [errorCode = %d]", errorCode);
                super.onAdFailedToLoad(errorCode);

                listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                logger.verbose("onAdOpened");
                super.onAdOpened();

                listener.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                logger.verbose("onAdLeftApplication");
                super.onAdLeftApplication();

                listener.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                logger.verbose("onAdClosed");
                super.onAdClosed();

                listener.onAdClosed();
            }
        };
    }

    private void load(){
        interstitialAd.loadAd(GoogleAdsNetworkAdUtils.INSTANCE.createGoogleAdsAdRequest());
    }

	@Override
	public void showInterstitial() {
		// interstitialAd exists only after requestInterstitialAd. If nothing is loaded, this
		// reports an internal error instead of silently showing nothing.
		if (interstitialAd.isLoaded()) {
			awaitingShow = false;
			interstitialAd.show();
            logger.verbose("showInterstitial()");
		} else {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            logger.verbose("onAdFailedToLoad(0)");
        }
	}

	@Override
	public void onDestroy() {
        logger.verbose("onDestroy");
	}

	@Override
	public void onPause() {
        logger.verbose("onPause");
	}

	@Override
	public void onResume() {
        // The null check covers a resume before any request. Only a loaded ad that was lost before
        // it was shown is requested again; a pending, failed or shown request gets no new load.
        if(interstitialAd!=null && awaitingShow && !interstitialAd.isLoaded()){
            load();
        }
        logger.verbose("onResume");
	}
}
