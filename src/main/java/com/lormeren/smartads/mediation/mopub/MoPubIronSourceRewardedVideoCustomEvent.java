/*
 * Connects IronSource rewarded video, reached through a shared router singleton, to MoPub's
 * rewarded-video custom event. MoPub calls checkAndInitializeSdk and then loadWithSdkInitialized.
 * Both parse the application key and instance id from the server extras, and the router is
 * initialized only while its shared flag is still false. The load registers this object as the
 * router listener for its instance id and requests an ad. Router callbacks are posted through a
 * Handler to MoPubRewardedVideoManager, always keyed by getAdNetworkId, while showVideo and
 * hasVideoAvailable ask the router by instance id.
 */
package com.lormeren.smartads.mediation.mopub;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.AdTypeManager;
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.lormeren.smartads.gdpr.GdprManager;
import com.lormeren.smartads.networkAd.NetworkAdRequestError;
import com.lormeren.smartads.networkAd.manager.ironSource.IronSourceRouter;
import com.lormeren.smartads.networkAd.manager.ironSource.IronSourceRouterListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * @see CustomEventRewardedVideo
 */
public class MoPubIronSourceRewardedVideoCustomEvent extends CustomEventRewardedVideo implements IronSourceRouterListener.RewardedListener {
    /**
     * Server-extras key for the IronSource application key; the instance id key comes from the
     * network model.
     */
    private static final String APP_ID_KEY = "applicationKey";
    private static final String INSTANCE_KEY = NetworkModel.IRON_SOURCE.getParamTagMediation();

    private final Logger logger = Logger.getLogger("SmartAds", this.getClass().getSimpleName());

    private IronSourceRouter ironSourceRouter;
    private final Handler mHandler;
    private String applicationKey;
    private String instanceId;

    public MoPubIronSourceRewardedVideoCustomEvent() {
        logger.verbose("instance created");

        // The router is a singleton, so its initialized flag is shared by every instance of this
        // event.
        ironSourceRouter = IronSourceRouter.INSTANCE;
        // A Handler built with no arguments uses the constructing thread's looper, so every posted
        // MoPub callback runs on that thread.
        mHandler = new Handler();
    }

    /**
     * Returns true only when this call initialized the router. It returns false when either key is
     * missing (the exception is logged and swallowed) or when the router was already initialized.
     * On missing keys, the key and id fields keep their earlier values, which are null on a new
     * object.
     */
    private boolean initializeIronSourceRouter(@NonNull Map<String, String> serverExtras) {
        logger.verbose("initializeIronSourceRouter");
        boolean wasInitialized = false;

        try {
            parseExtras(serverExtras);
            wasInitialized = initIronSourceMediatedReward();
        } catch (NoSuchFieldException e) {
            logger.error("Error initializing IronSource router - [params = %s]", serverExtras.toString());
        }

        return wasInitialized;
    }

    private boolean initIronSourceMediatedReward() {
        logger.verbose("initIronSourceMediatedReward - [instanceId = %s]", instanceId);
        // Initialization happens once per process. It uses the activity held by the ad type
        // manager and passes on MoPub's personal-information consent and the GDPR flag.
        if (!ironSourceRouter.getInitialized()) {
            ironSourceRouter.initAsMediatedRewarded(AdTypeManager.Companion.getInstance().getActivity(), applicationKey,
                    IronSourceRouter.MediationName.MOPUB,
                    MoPub.canCollectPersonalInformation(), GdprManager.INSTANCE.getHasGdpr());
            return true;
        }
        return false;
    }

    private void updateMediationInfo() {
        RewardedMediationInfo.INSTANCE.setInfo(NetworkModel.MOPUB, NetworkModel.IRON_SOURCE, this.instanceId);
    }

    private boolean extrasAreInvalid(Map<String, String> serverExtras) {
        // Checks only that the keys are present, so a key mapped to an empty string passes.
        return serverExtras == null || !serverExtras.containsKey(APP_ID_KEY)
                || !serverExtras.containsKey(INSTANCE_KEY);
    }

    private void parseExtras(@NonNull Map<String, String> serverExtras) throws NoSuchFieldException {
        if (extrasAreInvalid(serverExtras)) {
            throw new NoSuchFieldException("Make sure that 'applicationKey' and 'instanceid' server parameter is added");
        }

        applicationKey = serverExtras.get(APP_ID_KEY);
        instanceId = serverExtras.containsKey(INSTANCE_KEY) ? serverExtras.get(INSTANCE_KEY) : "0";
    }

    /**
     * Runs the same path as checkAndInitializeSdk, whose boolean result is ignored here, then
     * registers this event for its instance id and requests the ad. Without an instance id the
     * load fails.
     */
    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        logger.verbose("loadWithSdkInitialized");
        initializeIronSourceRouter(serverExtras);
        // A null instance id means parsing never succeeded for this object, so nothing can be
        // registered or requested.
        if (instanceId != null) {
            // The listener is registered before the request, so router callbacks raised for this
            // instance id find this object.
            ironSourceRouter.addListener(instanceId, this);
            ironSourceRouter.request(instanceId);
        } else {
            // Posted through the handler like the router callbacks, so MoPub always gets results
            // on the same thread.
            mHandler.post(() -> MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                    MoPubIronSourceRewardedVideoCustomEvent.class, getAdNetworkId(), MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR));
        }
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        logger.verbose("checkAndInitializeSdk");
        return initializeIronSourceRouter(serverExtras);
    }

    @Override
    protected void showVideo() {
        logger.verbose("showVideo");
        ironSourceRouter.show(instanceId);
    }

    @Override
    protected boolean hasVideoAvailable() {
        logger.verbose("hasVideoAvailable");
        return ironSourceRouter.isAdReady(instanceId);
    }

    @Override
    @Nullable
    protected LifecycleListener getLifecycleListener() {
        logger.verbose("getLifecycleListener");
        // Returning null means MoPub forwards no activity lifecycle events to this adapter.
        return null;
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        // Every callback below reports under this instance id, the value parsed from the server
        // extras; it is empty when the extras held none.
        return instanceId != null ? instanceId : "";
    }

    @Override
    protected void onInvalidate() {
        logger.verbose("onInvalidate");
    }

    @Override
    public void onAdLoaded() {
        logger.verbose("onAdLoaded");
        // Mediation info is recorded before the load success is posted to MoPub.
        this.updateMediationInfo();
        mHandler.post(() -> MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(
                MoPubIronSourceRewardedVideoCustomEvent.class, getAdNetworkId()));
    }

    @Override
    public void onAdFailedToLoad(@NotNull NetworkAdRequestError error) {
        logger.verbose("onAdFailedToLoad - [error = %s]", error.getMsg());
        // Every router load error is reported as NO_FILL, whatever its message.
        mHandler.post(() -> MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                MoPubIronSourceRewardedVideoCustomEvent.class, getAdNetworkId(), MoPubErrorCode.NO_FILL));
    }

    @Override
    public void onAdOpened() {
        logger.verbose("onAdOpened");
        mHandler.post(() -> MoPubRewardedVideoManager.onRewardedVideoStarted
                (MoPubIronSourceRewardedVideoCustomEvent.class, getAdNetworkId()));
    }

    @Override
    public void onAdClosed() {
        logger.verbose("onAdClosed");
        mHandler.post(() -> MoPubRewardedVideoManager.onRewardedVideoClosed(
                MoPubIronSourceRewardedVideoCustomEvent.class, getAdNetworkId()));
    }

    @Override
    public void onAdLeftApplication() {
        logger.verbose("onAdLeftApplication");
        // Leaving the application is reported to MoPub as a click.
        mHandler.post(() -> MoPubRewardedVideoManager.onRewardedVideoClicked(
                MoPubIronSourceRewardedVideoCustomEvent.class, getAdNetworkId()));
    }

    @Override
    public void onAdRewarded() {
        logger.verbose("onAdRewarded");
        // The reward has an empty label and NO_REWARD_AMOUNT, so no amount from the network is
        // passed on.
        mHandler.post(() -> MoPubRewardedVideoManager.onRewardedVideoCompleted(
                MoPubIronSourceRewardedVideoCustomEvent.class, getAdNetworkId(),
                MoPubReward.success("", MoPubReward.NO_REWARD_AMOUNT)));
    }

    @Override
    public void onAdShowFailed(@NotNull String errorMessage) {
        logger.verbose("onAdShowFailed");
        mHandler.post(() -> MoPubRewardedVideoManager.onRewardedVideoPlaybackError(
                MoPubIronSourceRewardedVideoCustomEvent.class, getAdNetworkId(), MoPubErrorCode.VIDEO_PLAYBACK_ERROR));
    }
}
