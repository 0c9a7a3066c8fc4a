/*
 * Adapts a Facebook Audience Network rewarded video to MoPub's rewarded-video custom event. On a
 * load, loadWithSdkInitialized validates its arguments and reads the placement id from the server
 * extras. It then recreates the RewardedVideoAd with this object as its listener and loads it
 * either from a bid payload or as a plain request. The class is itself the Facebook listener and
 * turns each callback into a static MoPubRewardedVideoManager notification keyed by this class and
 * the placement id. A runnable posted on a Handler expires an ad that has loaded but not yet been
 * shown after one hour; it is cancelled on impression, error or invalidation.
 */
package com.lormeren.smartads.mediation.mopub;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import java.util.Map;

public class MoPubFANRewardedVideoCustomEvent extends CustomEventRewardedVideo implements RewardedVideoAdListener
{
    private static final String PLACEMENT_ID_KEY = NetworkModel.AUDIENCE_NETWORK.getParamTagMediation();
    /**
     * 60 * 60 * 1000 = 3,600,000 milliseconds.
     */
    private static final int ONE_HOUR_MILLIS = 60 * 60 * 1000;

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getSimpleName());

    /**
     * Stays empty until parseExtras runs; getAdNetworkId returns it, so any earlier notification
     * is keyed by "".
     */
    private String placementId = "";
    private RewardedVideoAd facebookRewarded;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the expiry runnable runs on that thread.
     */
    private final Handler mHandler;
    private Runnable mAdExpiration;

    public MoPubFANRewardedVideoCustomEvent()
    {
        logger.verbose("instance created");
        mHandler = new Handler();
        mAdExpiration = new Runnable()
        {
            public void run()
            {
                logger.debug("Expiring unused Facebook Rewarded Video ad due to Facebook's 60-minute expiration policy.");
                // Expiry is reported as a load failure with EXPIRED; onInvalidate then destroys
                // the ad, so hasVideoAvailable returns false.
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MoPubFANRewardedVideoCustomEvent.class, getAdNetworkId(), MoPubErrorCode.EXPIRED);
                onInvalidate();
            }
        };
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull final Activity launcherActivity,
                                            @NonNull final Map<String, Object> localExtras,
                                            @NonNull final Map<String, String> serverExtras)
    {
        // No initialization is done here; false is returned for every input.
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull final Activity activity,
                                          @NonNull final Map<String, Object> localExtras,
                                          @NonNull final Map<String, String> serverExtras) throws Exception
    {
        logger.verbose("loadWithSdkInitialized");
        try
        {
            // Order matters: parameters are checked first so null maps raise early, and the
            // placement id is parsed before the ad object, which needs it, is built.
            checkParameters(activity, localExtras, serverExtras);
            parseExtras(serverExtras);
            initializeFacebookAd(activity);
            checkStatusAndLoadFacebookAd(serverExtras);
        }
        catch (NoSuchFieldException ex)
        {
            logger.error("Error:" + ex.getMessage());
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MoPubFANRewardedVideoCustomEvent.class, getAdNetworkId(),
                    MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener()
    {
        return null;
    }

    @NonNull
    @Override
    protected String getAdNetworkId()
    {
        return placementId;
    }

    @Override
    protected void onInvalidate()
    {
        logger.verbose("onInvalidate");
        // The timer is cancelled first so a pending expiry cannot fire against a destroyed ad.
        cancelExpirationTimer();

        invalidateFacebookAd();
    }

    @Override
    protected boolean hasVideoAvailable()
    {
        return facebookRewarded != null && facebookRewarded.isAdLoaded();
    }

    @Override
    protected void showVideo()
    {
        if (hasVideoAvailable())
        {
            logger.verbose("Ad is available. Showing...");
            facebookRewarded.show();
        }
        else
        {
            // Showing without a loaded ad is reported through the playback-error callback.
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(MoPubFANRewardedVideoCustomEvent.class, getAdNetworkId(), MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            logger.verbose("Ad is not available. Try re-requesting.");
        }
    }

    private void invalidateFacebookAd()
    {
        if (facebookRewarded != null)
        {
            // The listener is detached before destroy so no later callback reaches this object.
            facebookRewarded.setAdListener(null);
            facebookRewarded.destroy();
            facebookRewarded = null;
        }
    }

    private void initializeFacebookAd(final Activity activity)
    {
        // Any previous instance is released before a new one replaces it.
        invalidateFacebookAd();
        // Create the Facebook Audience Network RewardedVideoAd instance.
        facebookRewarded = new RewardedVideoAd(activity, placementId);
        facebookRewarded.setAdListener(this);
    }

    private void checkStatusAndLoadFacebookAd(@NonNull Map<String, String> serverExtras)
    {
        // Report an already loaded ad, otherwise load a new one.
        if (facebookRewarded.isAdLoaded())
        {
            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(MoPubFANRewardedVideoCustomEvent.class, placementId);
        }
        else if (facebookRewarded != null)
        {
            AdSettings.setMediationService("MOPUB_5.6.0");
            // The "adm" entry carries a bid payload; when it is non-empty the ad loads from that
            // bid, otherwise a normal request is made.
            loadFacebookAd(serverExtras.get("adm"));
        }
    }

    private void loadFacebookAd(String adm)
    {
        if (!TextUtils.isEmpty(adm))
        {
            facebookRewarded.loadAdFromBid(adm);
        }
        else
        {
            facebookRewarded.loadAd();
        }
    }

    private void updateMediationInfo()
    {
        RewardedMediationInfo.INSTANCE.setInfo(NetworkModel.MOPUB, NetworkModel.AUDIENCE_NETWORK, placementId);
    }

    private void checkParameters(final Activity activity,
                                 final Map<String, Object> localExtras,
                                 final Map<String, String> serverExtras) throws NoSuchFieldException
    {
        if (activity == null || localExtras == null || serverExtras == null)
        {
            throw new NoSuchFieldException("Make sure that activity, localExtras and serverExtras are not null");
        }
    }

    private boolean extrasAreValid(final Map<String, String> serverExtras)
    {
        // Only the key's presence is checked, so a key mapped to null or to an empty value still
        // passes.
        return serverExtras != null && serverExtras.containsKey(PLACEMENT_ID_KEY);
    }

    private void parseExtras(final Map<String, String> serverExtras) throws NoSuchFieldException
    {
        if (!extrasAreValid(serverExtras))
        {
            throw new NoSuchFieldException("Make sure that are " + PLACEMENT_ID_KEY + " on server parameters");
        }
        else
        {
            placementId = serverExtras.get(PLACEMENT_ID_KEY);
        }
    }

    private void cancelExpirationTimer()
    {
        mHandler.removeCallbacks(mAdExpiration);
    }

    @Override
    public void onAdLoaded(Ad ad)
    {
        logger.verbose("onAdLoaded");
        updateMediationInfo();

        cancelExpirationTimer();
        // Cancelling before posting keeps at most one expiry pending; a load at time t expires at
        // t plus 3,600,000 ms unless an impression or invalidation cancels it first.
        mHandler.postDelayed(mAdExpiration, ONE_HOUR_MILLIS);

        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(MoPubFANRewardedVideoCustomEvent.class, getAdNetworkId());
    }

    @Override
    public void onError(Ad ad, AdError error)
    {
        logger.verbose("onError - [error = %s]", error.getErrorMessage());
        cancelExpirationTimer();

        // Every Facebook error is reported as NETWORK_NO_FILL, whatever its code or message.
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MoPubFANRewardedVideoCustomEvent.class, getAdNetworkId(), MoPubErrorCode.NETWORK_NO_FILL);
    }

    @Override
    public void onRewardedVideoCompleted()
    {
        logger.verbose("onRewardedVideoCompleted");
        // The reward is sent with an empty label and an amount of 0.
        MoPubRewardedVideoManager.onRewardedVideoCompleted(MoPubFANRewardedVideoCustomEvent.class, getAdNetworkId(), MoPubReward.success("", 0));
    }

    @Override
    public void onAdClicked(Ad ad)
    {
        logger.verbose("onAdClicked");
        MoPubRewardedVideoManager.onRewardedVideoClicked(MoPubFANRewardedVideoCustomEvent.class, getAdNetworkId());
    }

    @Override
    public void onLoggingImpression(Ad ad)
    {
        logger.verbose("onLoggingImpression");

        // Once an impression is logged the ad has been shown, so the expiry no longer applies.
        cancelExpirationTimer();

        MoPubRewardedVideoManager.onRewardedVideoStarted(MoPubFANRewardedVideoCustomEvent.class, getAdNetworkId());
    }

    @Override
    public void onRewardedVideoClosed()
    {
        logger.verbose("onRewardedVideoClosed");
        MoPubRewardedVideoManager.onRewardedVideoClosed(MoPubFANRewardedVideoCustomEvent.class, getAdNetworkId());
    }
}
