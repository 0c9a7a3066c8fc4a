/*
 * Adapts an Audience Network banner to MoPub's banner custom-event flow. loadBanner checks the
 * placement id in the server extras and picks a banner height from the screen size. It then builds
 * an AdView with this object as its listener and starts one load. The SDK callbacks report back to
 * the MoPub listener saved by loadBanner: a successful load records mediation info and hands over
 * the view, errors become MoPub error codes, and clicks are passed on. Because those callbacks use
 * the saved listener, loadBanner must run before them, and onInvalidate later detaches and
 * destroys the view.
 */
package com.lormeren.smartads.mediation.mopub;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.AdTypeManager;
import com.lormeren.smartads.adtype.standard.StandardMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.lormeren.smartads.helper.ScreenMetrics;
import com.mopub.common.util.Views;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class MoPubFANStandardCustomEvent extends CustomEventBanner implements AdListener {

    /**
     * Key whose value in the server extras is the placement id; it comes from the network model's
     * mediation tag.
     */
    private static final String PLACEMENT_ID_KEY = NetworkModel.AUDIENCE_NETWORK.getParamTagMediation();

    /**
     * Saved at the start of every loadBanner, before any check, so both failure paths and all
     * later SDK callbacks report to the listener of the latest load.
     */
    private CustomEventBannerListener mBannerListener;
    /**
     * Created only when a load passes validation; it stays null before that and is reset to null
     * by onInvalidate.
     */
    private AdView mFacebookBanner;
    private String placementId;

    private final Logger logger = Logger.getLogger("SmartAds", this.getClass().getName());

    public MoPubFANStandardCustomEvent() {
        logger.verbose("instance created");
    }

    @Override
    protected void loadBanner(Context context, final CustomEventBannerListener customEventBannerListener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras) {
        logger.verbose("loadBanner - [serverExtras = %s]", serverExtras);
        mBannerListener = customEventBannerListener;

        // A missing or empty placement id fails at once with a configuration error, and no AdView
        // is created.
        if (serverExtrasAreValid(serverExtras)) {
            placementId = serverExtras.get(PLACEMENT_ID_KEY);

            // The size is measured on the activity held by the ad type manager, not on the context
            // passed in.
            final AdSize size = findBetterAdSize(AdTypeManager.Companion.getInstance().getActivity());
            if (size == null) {
                mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;
            }

            AdSettings.setMediationService("MOPUB_5.6.0");

            mFacebookBanner = new AdView(context, placementId, size);
            mFacebookBanner.setAdListener(this);
            // Auto refresh is turned off before loadAd so the view does not fetch further ads by
            // itself after this single request.
            mFacebookBanner.disableAutoRefresh();
            mFacebookBanner.loadAd();
        } else {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * Valid only when the key maps to a non-empty string; an absent key and an empty value both
     * fail.
     */
    private boolean serverExtrasAreValid(final Map<String, String> serverExtras) {
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);

        return (placementId != null && placementId.length() > 0);
    }

    @Override
    protected void onInvalidate() {
        logger.verbose("onInvalidate");

        // Guarded so that invalidating twice, or after a load that never created a view, does
        // nothing.
        if (mFacebookBanner != null) {
            // The view is detached from its parent before destroy, so no container keeps a
            // destroyed banner.
            Views.removeFromParent(mFacebookBanner);
            mFacebookBanner.destroy();
            mFacebookBanner = null;
        }
    }

    private AdSize findBetterAdSize(final Activity activity) {
        // The threshold is inclusive. An 8-inch or 10-inch screen gets BANNER_HEIGHT_90, and a
        // 6-inch screen gets BANNER_HEIGHT_50.
        if (ScreenMetrics.screenSizeInInches(activity) >= 8) {
            return AdSize.BANNER_HEIGHT_90;
        }
        return AdSize.BANNER_HEIGHT_50;
    }

    /**
     * Audience Network SDK callbacks:
     */

    @Override
    public void onError(final Ad ad, final AdError error) {
        logger.verbose("onError - [error message = %s]", error.getErrorMessage());

        // Only no fill and internal errors get specific MoPub codes; any other error code is
        // reported as UNSPECIFIED.
        if (error.getErrorCode() == AdError.NO_FILL.getErrorCode()) {
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        } else if (error.getErrorCode() == AdError.INTERNAL_ERROR.getErrorCode()) {
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
        } else {
            mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    public void onAdLoaded(final Ad ad) {
        logger.verbose("onAdLoaded");

        // Records the mediation, network and placement that served the ad before the view goes to
        // MoPub.
        StandardMediationInfo.INSTANCE.setInfo(NetworkModel.MOPUB, NetworkModel.AUDIENCE_NETWORK, placementId);
        mBannerListener.onBannerLoaded(mFacebookBanner);
    }

    @Override
    public void onAdClicked(final Ad ad) {
        logger.verbose("onAdClicked");
        mBannerListener.onBannerClicked();
    }

    @Override
    public void onLoggingImpression(final Ad ad) {
        // Impressions are only logged and not passed to the MoPub listener.
        logger.verbose("onLoggingImpression");
    }
}
