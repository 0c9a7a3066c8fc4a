/*
 * Connects Unity Ads rewarded placements, reached through the UnityAdsRouter singleton, to MoPub's
 * rewarded-video custom event. checkAndInitializeSdk reads the game id and placement id from the
 * server extras and starts the router only if it is not yet initialized. loadWithSdkInitialized
 * keeps the activity, registers this object for the placement, and requests an ad. showVideo
 * presents the ad when Unity is ready; otherwise it records a missed-impression ordinal. Router
 * callbacks go straight to MoPubRewardedVideoManager under the placement id, and close, skip, load
 * failure and onInvalidate remove the listener.
 */
package com.lormeren.smartads.mediation.mopub;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.lormeren.smartads.gdpr.GdprManager;
import com.lormeren.smartads.networkAd.manager.unityAd.UnityAdsRouter;
import com.lormeren.smartads.networkAd.manager.unityAd.UnityAdsRouterListener;
import com.mopub.common.BaseLifecycleListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MediationMetaData;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * @see CustomEventRewardedVideo
 */
public class MoPubUnityAdsRewardedVideoCustomEvent extends CustomEventRewardedVideo
        implements UnityAdsRouterListener {

    private final Logger logger = Logger.getLogger("SmartAds", this.getClass().getName());

    /**
     * Instance fields.
     */
    @NonNull
    private String placementId = "";

    /**
     * Impression-related members
     */
    private int impressionOrdinal;
    private int missedImpressionOrdinal;

    /**
     * Static LifecycleListener
     */
    private static final LifecycleListener sLifecycleListener = new UnityLifecycleListener();

    /**
     * Retain Activity for displaying content later.
     */
    @Nullable
    private Activity mLauncherActivity;

    public MoPubUnityAdsRewardedVideoCustomEvent() {
        logger.verbose("Instance created");
    }

    /**
     * Lifecycle Management
     */

    @Override
    @NonNull
    public LifecycleListener getLifecycleListener() {
        return sLifecycleListener;
    }

    @Override
    @NonNull
    public String getAdNetworkId() {
        return placementId;
    }

    @Override
    public boolean checkAndInitializeSdk(@NonNull final Activity launcherActivity,
                                         @NonNull final Map<String, Object> localExtras,
                                         @NonNull final Map<String, String> serverExtras) throws Exception {
        // A missing key becomes "", so the emptiness check below catches both absent and empty
        // values.
        final String gameId = (serverExtras.get("gameId") != null) ? serverExtras.get("gameId") : "";
        placementId = (serverExtras.get("placementId") != null) ? serverExtras.get("placementId") : "";

        try {
            // The exception is caught below, so a misconfigured tag is logged and returns false
            // instead of reaching MoPub. placementId keeps whatever value was read.
            if (placementId.isEmpty() || gameId.isEmpty()) {
                throw new RuntimeException("gameId or placementId is not configured correctly");
            }

            // True only when this call starts initialization; once the router is initialized,
            // later calls return false and their gameId is not used.
            final boolean shouldInitializeNetwork = !UnityAdsRouter.INSTANCE.isInitialized();

            if (shouldInitializeNetwork) {
                UnityAdsRouter.INSTANCE.init(launcherActivity, gameId,
                        GdprManager.INSTANCE.getNeedGdpr(),
                        GdprManager.INSTANCE.getHasGdpr());
            }

            return shouldInitializeNetwork;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("Could not decode tag correctly: %s", serverExtras);
        }

        return false;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull final Activity launcherActivity,
                                          @NonNull final Map<String, Object> localExtras,
                                          @NonNull final Map<String, String> serverExtras) throws Exception {
        // Retain activity for future calls to showVideo()
        mLauncherActivity = launcherActivity;

        // The listener is registered before the request, so router events for this placement reach
        // this object.
        UnityAdsRouter.INSTANCE.addListener(placementId, this);
        UnityAdsRouter.INSTANCE.requestAdForPlacement(placementId);
    }

    @Override
    public boolean hasVideoAvailable() {
        return UnityAdsRouter.INSTANCE.isAdAvailable(placementId);
    }

    /**
     * Begin showing the ad.
     */
    @Override
    public void showVideo() {
        logger.verbose("requestToShowVideo");
        // Presenting needs both Unity's readiness for the placement and an activity kept by a
        // previous load.
        if (UnityAds.isReady(placementId) && mLauncherActivity != null) {
            final MediationMetaData metaData = new MediationMetaData(mLauncherActivity);
            metaData.setOrdinal(++impressionOrdinal);
            metaData.commit();
            UnityAdsRouter.INSTANCE.presentAdForPlacement(mLauncherActivity, placementId);
        } else {
            final MediationMetaData metaData = new MediationMetaData(mLauncherActivity);
            // Each unsuccessful show attempt raises the missed count. The ad is not presented and
            // no MoPub callback is made.
            metaData.setMissedImpressionOrdinal(++missedImpressionOrdinal);
            metaData.commit();
            logger.verbose("Attempted to show Unity rewarded video before it was available.");
        }
    }

    @Override
    protected void onInvalidate() {
        // Unregistering by placement id stops later router events for the placement from reaching
        // this object.
        UnityAdsRouter.INSTANCE.removeListener(placementId);
    }

    /**
     * Listener callbacks.
     */
    @Override
    public void onAdLoaded() {
        logger.verbose("onAdLoaded");
        updateMediationInfo();
        // Unlike the IronSource adapter, callbacks are sent to MoPub directly on the calling
        // thread, with no handler.
        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(MoPubUnityAdsRewardedVideoCustomEvent.class, placementId);
    }

    @Override
    public void onAdFailedToLoad(@NotNull UnityAdsRouter.UnityRouterError error, @NotNull String message) {
        logger.verbose("Unity rewarded video cache failed for placement " + placementId + ".");
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MoPubUnityAdsRewardedVideoCustomEvent.class, placementId, MoPubErrorCode.NO_FILL);
        // The listener is removed after a failure, so a new load must register again.
        UnityAdsRouter.INSTANCE.removeListener(placementId);
    }

    @Override
    public void onAdOpened() {
        logger.verbose("Unity rewarded video started for placement " + placementId + ".");
        MoPubRewardedVideoManager.onRewardedVideoStarted(MoPubUnityAdsRewardedVideoCustomEvent.class, placementId);
    }

    /**
     * We're using onAdClosed to send onRewardedVideoCompleted and onRewardedVideoClosed to MoPub.
     */
    @Override
    public void onAdClosed() {
        logger.verbose("onAdClosed");
        MoPubRewardedVideoManager.onRewardedVideoCompleted(
                MoPubUnityAdsRewardedVideoCustomEvent.class,
                placementId,
                MoPubReward.success("", MoPubReward.NO_REWARD_AMOUNT));
        MoPubRewardedVideoManager.onRewardedVideoClosed(MoPubUnityAdsRewardedVideoCustomEvent.class, placementId);
        // After completion and close are reported, the listener is removed, ending this object's
        // part in the placement.
        UnityAdsRouter.INSTANCE.removeListener(placementId);
    }

    /**
     * The user skipped this video.
     */
    @Override
    public void onAdSkipped() {
        logger.verbose("Unity ad was skipped, no reward will be given.");

        // A skip reports only the close and never a completion, so MoPub grants no reward.
        MoPubRewardedVideoManager.onRewardedVideoClosed(
                MoPubUnityAdsRewardedVideoCustomEvent.class,
                placementId);
        UnityAdsRouter.INSTANCE.removeListener(placementId);
    }

    @Override
    public void onAdLeftApplication() {
        logger.verbose("Unity rewarded video clicked for placement " + placementId + ".");
        MoPubRewardedVideoManager.onRewardedVideoClicked(
                MoPubUnityAdsRewardedVideoCustomEvent.class,
                placementId);
    }

    @Override
    public void onAdFailedToPresent(@NotNull UnityAdsRouter.UnityRouterError error, @NotNull String message) {
        logger.verbose("Unity rewarded video encountered a playback error for placement " + placementId);
        MoPubRewardedVideoManager.onRewardedVideoPlaybackError(MoPubUnityAdsRewardedVideoCustomEvent.class,
                placementId,
                MoPubErrorCode.NETWORK_NO_FILL);
    }

    private void updateMediationInfo() {
        // The network id is the placement id, so the mediation info and the MoPub callbacks use
        // the same key.
        RewardedMediationInfo.INSTANCE.setInfo(NetworkModel.MOPUB, NetworkModel.UNITY_ADS, getAdNetworkId());
    }

    /**
     * Lifecycle listener that only forwards to the base implementation.
     */
    private static final class UnityLifecycleListener extends BaseLifecycleListener {
        @Override
        public void onCreate(@NonNull final Activity activity) {
            super.onCreate(activity);
        }

        @Override
        public void onResume(@NonNull final Activity activity) {
            super.onResume(activity);
        }
    }
}
