/*
 * Loads AppLovin interstitials for MoPub mediation and shows them later, keeping loaded ads in a
 * static per-zone queue shared by every instance of the class. loadInterstitial resolves the zone,
 * takes a queued ad if there is one and otherwise asks the AppLovin ad service for a new one.
 * adReceived puts the ad into that zone's queue and tells MoPub it loaded. showInterstitial then
 * dequeues an ad for the same zone and registers this object for display, click and playback
 * callbacks, which are forwarded to MoPub. loadInterstitial must run first, because it sets the
 * listener, context, SDK and zone that the other methods read.
 */
package com.lormeren.smartads.mediation.mopub;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdk;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class MoPubAppLovinInterstitialCustomEvent extends CustomEventInterstitial implements AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdVideoPlaybackListener {
    private static final Logger logger = Logger.getLogger("SmartAds", MoPubAppLovinInterstitialCustomEvent.class.getName());

    private static final String DEFAULT_ZONE = "";

    /**
     * Loaded but not yet shown ads, keyed by zone; each queue is a LinkedList, so ads come out in
     * arrival order, and every read and write goes through GLOBAL_INTERSTITIAL_ADS_LOCK.
     */
    private static final Map<String, Queue<AppLovinAd>> GLOBAL_INTERSTITIAL_ADS = new HashMap<String, Queue<AppLovinAd>>();
    private static final Object GLOBAL_INTERSTITIAL_ADS_LOCK = new Object();

    private CustomEventInterstitial.CustomEventInterstitialListener listener;
    private Context context;

    private AppLovinSdk sdk;
    private String zone;

    public MoPubAppLovinInterstitialCustomEvent() {
        logger.verbose("instance created");
    }

    @Override
    public void loadInterstitial(Context context, CustomEventInterstitial.CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras)
    {
        logger.verbose("loadInterstitial - [serverExtras = %s]", serverExtras);
        this.listener = listener;
        this.context = context;

        sdk = AppLovinSdk.getInstance(context);

        // Get the zone (if populated)
        final String zoneString = (serverExtras != null)
                ? serverExtras.get(NetworkModel.APPLOVIN.getParamTagMediation())
                : null;

        // A missing extras map, a missing key or an empty value all fall back to DEFAULT_ZONE,
        // which also selects the zone-less load call below.
        zone = (!TextUtils.isEmpty(zoneString)) ? zoneString : DEFAULT_ZONE;

        // Try to get a cached ad
        final AppLovinAd cachedAd = dequeueAd(zone);

        // A queued ad goes through adReceived, which puts it back and reports a load; with one ad
        // queued for zone "abc", the queue still holds one ad afterwards and MoPub sees a
        // successful load.
        if (cachedAd != null) {
            logger.verbose("Found preloaded ad for zone: {" + zone + "}");
            adReceived(cachedAd);
        } else {
            // No cached ad - load a new one using respective load methods based on zone
            if (DEFAULT_ZONE.equals(zone)) {
                sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
            } else {
                // The zone-specific load is looked up and invoked by reflection; any Throwable,
                // including a missing method, is reported to MoPub as a configuration error
                // instead of escaping the load.
                try {
                    final Method loadNextAdForZoneId = sdk.getAdService().getClass().getMethod("loadNextAdForZoneId", String.class, AppLovinAdLoadListener.class);
                    loadNextAdForZoneId.invoke(sdk.getAdService(), zone, this);
                } catch (Throwable th) {
                    logger.error("Unable to load ad for zone: " + zone + "...");
                    listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
            }
        }
    }

    @Override
    public void showInterstitial()
    {
        // Takes from the shared queue, so the ad shown may have been loaded by another instance
        // for the same zone; an empty queue gives MoPub NETWORK_INVALID_STATE.
        final AppLovinAd preloadedAd = dequeueAd(zone);

        if (preloadedAd != null) {
            final AppLovinInterstitialAdDialog inter = createInterstitial(context, sdk);
            if (inter == null) {
                // The failure is already reported; the ad goes back to its queue.
                enqueueAd(preloadedAd, zone);
                return;
            }
            inter.setAdDisplayListener(this);
            inter.setAdClickListener(this);
            inter.setAdVideoPlaybackListener(this);
            inter.showAndRender(preloadedAd);
        } else {
            logger.error("Failed to show an AppLovin interstitial before one was loaded");
            listener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
        }
    }

    @Override
    public void onInvalidate()
    {
        // No-op
    }

    //region AppLovinAdLoadListener
    @Override
    public void adReceived(final AppLovinAd ad)
    {
        // The ad is queued before MoPub is told of the load, so a show that follows the loaded
        // callback can find it.
        logger.verbose("adReceived - " + ad.getAdIdNumber());
        updateMediationInfo();
        enqueueAd(ad, zone);
        listener.onInterstitialLoaded();
    }

    @Override
    public void failedToReceiveAd(final int errorCode)
    {
        logger.verbose("failedToReceiveAd - [error code = %d]", errorCode);
        // Translated through toMoPubErrorCode; the ad queue is left untouched.
        listener.onInterstitialFailed(toMoPubErrorCode(errorCode));
    }
    //endregion

    //region AppLovinAdDisplayListener
    @Override
    public void adDisplayed(AppLovinAd ad)
    {
        logger.verbose("adDisplayed");
        listener.onInterstitialShown();
    }

    @Override
    public void adHidden(AppLovinAd ad)
    {
        logger.verbose("adHidden");
        listener.onInterstitialDismissed();
    }
    //endregion

    //region AppLovinAdClickListener
    @Override
    public void adClicked(AppLovinAd ad)
    {
        logger.verbose("adClicked");
        // AppLovin clicks are reported to MoPub as leaving the application, not as a click event.
        listener.onLeaveApplication();
    }
    //endregion

    //region AppLovinAdVideoPlaybackListener
    @Override
    public void videoPlaybackBegan(AppLovinAd ad){
        // Playback callbacks are only logged and change no MoPub state.
        logger.verbose("videoPlaybackBegan");
        // No-op
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
        logger.verbose("videoPlaybackEnded");
        // No-op
    }
    //endregion

    private static AppLovinAd dequeueAd(String zoneId)
    {
        // Returns the oldest queued ad for the zone, or null when the zone has no queue or an
        // empty one; polling removes the ad, so each ad is handed out once per enqueue.
        synchronized (GLOBAL_INTERSTITIAL_ADS_LOCK) {
            AppLovinAd result = null;

            final Queue<AppLovinAd> preloadedAds = GLOBAL_INTERSTITIAL_ADS.get(zoneId);
            if (preloadedAds != null && !preloadedAds.isEmpty()) {
                result = preloadedAds.poll();
            }

            return result;
        }
    }

    /**
     * Creates the zone's queue on first use and appends at its tail; used both for fresh ads and
     * for an ad put back after a failed show.
     */
    private static void enqueueAd(AppLovinAd ad, final String zoneId)
    {
        synchronized (GLOBAL_INTERSTITIAL_ADS_LOCK) {
            Queue<AppLovinAd> queue = GLOBAL_INTERSTITIAL_ADS.get(zoneId);

            if (queue == null) {
                queue = new LinkedList<AppLovinAd>();
                GLOBAL_INTERSTITIAL_ADS.put(zoneId, queue);
            }

            queue.offer(ad);
        }
    }

    /**
     * Calls AppLovinInterstitialAd.create(AppLovinSdk, Context) by reflection; on any Throwable it
     * reports the failure to MoPub itself and returns null, which showInterstitial treats as
     * already reported.
     */
    private AppLovinInterstitialAdDialog createInterstitial(Context context, AppLovinSdk sdk)
    {
        AppLovinInterstitialAdDialog result = null;
        try {
            final Method create = AppLovinInterstitialAd.class.getMethod("create", AppLovinSdk.class, Context.class);
            result = (AppLovinInterstitialAdDialog) create.invoke(null, sdk, context);
        } catch (Throwable th) {
            logger.verbose("Unable to create AppLovinInterstitialAd.");
            listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }

        return result;
    }

    /**
     * Maps the four handled AppLovin error codes to MoPub codes and every other code to
     * UNSPECIFIED; a fetch timeout gives NETWORK_TIMEOUT, while AppLovin's UNSPECIFIED_ERROR gives
     * NETWORK_INVALID_STATE.
     */
    private static MoPubErrorCode toMoPubErrorCode(final int errorCode)
    {
        MoPubErrorCode result;
        if (errorCode == AppLovinErrorCodes.NO_FILL) {
            result = MoPubErrorCode.NETWORK_NO_FILL;
        } else if (errorCode == AppLovinErrorCodes.UNSPECIFIED_ERROR) {
            result = MoPubErrorCode.NETWORK_INVALID_STATE;
        } else if (errorCode == AppLovinErrorCodes.NO_NETWORK) {
            result = MoPubErrorCode.NO_CONNECTION;
        } else if (errorCode == AppLovinErrorCodes.FETCH_AD_TIMEOUT) {
            result = MoPubErrorCode.NETWORK_TIMEOUT;
        } else {
            result = MoPubErrorCode.UNSPECIFIED;
        }

        return result;
    }

    /**
     * Records MoPub-over-AppLovin with the current zone in both the interstitial and the rewarded
     * mediation info.
     */
    private void updateMediationInfo() {
        InterstitialMediationInfo.INSTANCE.setInfo(NetworkModel.MOPUB, NetworkModel.APPLOVIN, zone);
        RewardedMediationInfo.INSTANCE.setInfo(NetworkModel.MOPUB, NetworkModel.APPLOVIN, zone);
    }
}
