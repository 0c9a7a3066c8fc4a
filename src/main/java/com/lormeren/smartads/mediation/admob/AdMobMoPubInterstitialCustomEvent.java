/*
 * Adapts a MoPub interstitial to AdMob's custom-event interstitial interface, with the class
 * itself acting as the MoPub listener. requestInterstitialAd stores the AdMob listener, context
 * and ad unit id, then creates the interstitial on the activity from AdTypeManager and loads it.
 * MoPub callbacks are translated into AdMob listener events, and each forward is skipped when no
 * listener is stored. showInterstitial does something only between a request and onDestroy,
 * because onDestroy clears both the interstitial and the context.
 */
package com.lormeren.smartads.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.AdTypeManager;
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class AdMobMoPubInterstitialCustomEvent implements CustomEventInterstitial,
        MoPubInterstitial.InterstitialAdListener {

    private final Logger logger = Logger.getLogger("SmartAds", this.getClass().getName());

    private CustomEventInterstitialListener listener;
    private MoPubInterstitial mMoPubInterstitial;
    /**
     * The context is only used as a guard in showInterstitial and is cleared by onDestroy.
     */
    private Context context;
    private String adUnitId = "";

    public AdMobMoPubInterstitialCustomEvent() {
        logger.verbose("instance created");
    }

    @Override
    public void requestInterstitialAd(final Context context, final CustomEventInterstitialListener listener,
                                      final String adUnitId, MediationAdRequest mediationAdRequest, 
                                      final Bundle customEventExtra) {
        logger.verbose("requestInterstitialAd - [serverParameter = %s]", adUnitId);

        this.adUnitId = adUnitId;
        this.listener = listener;
        this.context = context;

        Activity activity = AdTypeManager.Companion.getInstance().getActivity();
        // The interstitial is built on the activity from AdTypeManager, not on the context AdMob
        // supplied.
        mMoPubInterstitial = new MoPubInterstitial(activity, adUnitId);
        // The class registers itself, so MoPub's callbacks arrive in the methods below.
        mMoPubInterstitial.setInterstitialAdListener(this);
        mMoPubInterstitial.load();
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        logger.verbose("onInterstitialDismissed");

        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        logger.verbose("onInterstitialFailed - [error code = %s]", errorCode.toString());

        int convertedErrorCode = AdRequest.ERROR_CODE_INTERNAL_ERROR;

        // For example, NETWORK_TIMEOUT becomes a network error, SERVER_ERROR becomes an invalid
        // request, and every other MoPub code becomes an internal error.
        switch (errorCode) {
            case NETWORK_TIMEOUT:
                convertedErrorCode = AdRequest.ERROR_CODE_NETWORK_ERROR;
                break;
            case NO_FILL:
                convertedErrorCode = AdRequest.ERROR_CODE_NO_FILL;
                break;
            case SERVER_ERROR:
                convertedErrorCode = AdRequest.ERROR_CODE_INVALID_REQUEST;
                break;
            default:
                convertedErrorCode = AdRequest.ERROR_CODE_INTERNAL_ERROR;
                break;
        }

        if (listener != null) {
            listener.onAdFailedToLoad(convertedErrorCode);
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        logger.verbose("onInterstitialLoaded");

        // The mediation info is recorded before AdMob hears of the load, and it uses the ad unit
        // id from the latest request.
        InterstitialMediationInfo.INSTANCE.setInfo(NetworkModel.ADMOB, NetworkModel.MOPUB, this.adUnitId);

        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        logger.verbose("onInterstitialShown");

        if (listener != null) {
            listener.onAdOpened();
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        logger.verbose("onInterstitialClicked");

        if (listener != null) {
            // A click is forwarded only as leaving the application, and no separate clicked event
            // is sent.
            listener.onAdLeftApplication();
        }
    }

    @Override
    public void showInterstitial() {
        logger.verbose("showInterstitial");

        // Both guards return silently without telling AdMob. This happens before any request and
        // after onDestroy has cleared these fields.
        if (mMoPubInterstitial == null) {
            return;
        }

        if (context == null) {
            return;
        }

        mMoPubInterstitial.show();
    }

    @Override
    public void onPause() {
        logger.verbose("onPause");
    }

    @Override
    public void onResume() {
        logger.verbose("onResume");
    }

    @Override
    public void onDestroy() {
        logger.verbose("onDestroy");

        if (mMoPubInterstitial != null) {
            mMoPubInterstitial.destroy();
        }

        // Clearing the fields turns a later showInterstitial call into a no-op instead of using a
        // destroyed interstitial.
        mMoPubInterstitial = null;
        context = null;
    }

}
