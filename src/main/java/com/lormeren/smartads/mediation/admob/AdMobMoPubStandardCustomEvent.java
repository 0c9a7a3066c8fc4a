/*
 * Adapts a MoPub banner to AdMob's custom-event banner interface, with the class itself acting as
 * the MoPub banner listener. requestBannerAd stores the AdMob listener and ad unit id, builds a
 * MoPubView on the activity from AdTypeManager, and loads it. MoPub load, failure, click, expand
 * and collapse callbacks are translated into AdMob listener calls. On success the serving networks
 * are first recorded in StandardMediationInfo. Each forward is skipped when no listener is stored,
 * and onDestroy destroys and drops the view.
 */
package com.lormeren.smartads.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.AdTypeManager;
import com.lormeren.smartads.adtype.standard.StandardMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class AdMobMoPubStandardCustomEvent implements CustomEventBanner, MoPubView.BannerAdListener {

    private final Logger logger = Logger.getLogger("SmartAds", this.getClass().getName());
    private CustomEventBannerListener listener;
    private MoPubView mMoPubView;
    private String adUnitId = "";

    public AdMobMoPubStandardCustomEvent() {
        logger.verbose("instance created");
    }

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener,
                                final String adUnitId, final AdSize adSize, MediationAdRequest mediationAdRequest,
                                final Bundle customEventExtra) {
        logger.verbose("requestBannerAd - [serverParameter = %s]", adUnitId);

        this.adUnitId = adUnitId;
        this.listener = listener;

        // Create a new ad view instance.
        Activity activity = AdTypeManager.Companion.getInstance().getActivity();
        // The view is built on the activity from AdTypeManager, not on the context AdMob supplied.
        mMoPubView = new MoPubView(activity);
        mMoPubView.setBannerAdListener(this);
        // The ad unit id must be set before loadAd so the request targets it.
        mMoPubView.setAdUnitId(adUnitId);
        // request the ad
        mMoPubView.loadAd();
    }

    @Override
    public void onDestroy() {
        logger.verbose("onDestroy");

        if (mMoPubView != null) {
            mMoPubView.destroy();
            // Dropping the reference makes a second onDestroy call a no-op.
            mMoPubView = null;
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

    @Override
    public void onBannerLoaded(MoPubView banner) {
        logger.verbose("onBannerLoaded");

        StandardMediationInfo.INSTANCE.setInfo(NetworkModel.ADMOB, NetworkModel.MOPUB, this.adUnitId);

        if (listener != null) {
            // The MoPub view passed to this callback is handed to AdMob as the banner to display.
            listener.onAdLoaded(banner);
        }
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        logger.verbose("onBannerFailed - [error message = %s]", errorCode.toString());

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
    public void onBannerClicked(MoPubView banner) {
        logger.verbose("onBannerClicked");

        // A click reports clicked and then opened, without the left-application event the Facebook
        // adapter also sends.
        if (listener != null) {
            listener.onAdClicked();
            listener.onAdOpened();
        }
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        logger.verbose("onBannerExpanded");

        if (listener != null) {
            // An expansion reports opened, so a click followed by an expansion can report opened
            // twice before the collapse closes it.
            listener.onAdOpened();
        }
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        logger.verbose("onBannerCollapsed");

        if (listener != null) {
            // Closes what the expand or click opened.
            listener.onAdClosed();
        }
    }

}
