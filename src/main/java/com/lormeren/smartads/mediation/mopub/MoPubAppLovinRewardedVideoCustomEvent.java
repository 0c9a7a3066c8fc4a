/*
 * Serves AppLovin rewarded videos through MoPub's rewarded video framework, reporting loads,
 * shows, clicks, closes and rewards to MoPubRewardedVideoManager under this class and the current
 * zone. MoPub calls checkAndInitializeSdk first to capture the SDK and context, then
 * loadWithSdkInitialized to resolve the zone and preload, then showVideo. One
 * AppLovinIncentivizedInterstitial per zone is kept in a static map shared by all instances, so
 * repeated loads for a zone preload the same object. The reward and fullyWatched fields are
 * cleared on each show, filled by the reward and playback callbacks, and read together when the ad
 * is hidden to decide whether MoPub gets a completion.
 */
package com.lormeren.smartads.mediation.mopub;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdk;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import java.util.HashMap;
import java.util.Map;

public class MoPubAppLovinRewardedVideoCustomEvent extends CustomEventRewardedVideo implements AppLovinAdRewardListener, AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdVideoPlaybackListener {

    private static final Logger logger = Logger.getLogger("SmartAds", MoPubAppLovinRewardedVideoCustomEvent.class.getName());
    private static final String DEFAULT_ZONE = "";
    /**
     * One incentivized interstitial per zone, reused across instances and loads; each load
     * preloads the stored object again rather than queuing separate ads.
     */
    private static final Map<String, AppLovinIncentivizedInterstitial> GLOBAL_INCENTIVIZED_INTERSTITIAL_ADS = new HashMap<>();

    private Context context;

    /**
     * Per-instance flag, so checkAndInitializeSdk sets up sdk and context only on its first call
     * for this object.
     */
    private boolean initialized = false;

    private AppLovinSdk sdk;
    private String zone;

    private AppLovinIncentivizedInterstitial incentivizedInterstitial;
    /**
     * Set only by userRewardVerified and cleared at the start of each show; it is still null at
     * hide time when validation was rejected, over quota or failed.
     */
    private MoPubReward reward;
    /**
     * Copied from videoPlaybackEnded and cleared at the start of each show.
     */
    private boolean fullyWatched;

    public MoPubAppLovinRewardedVideoCustomEvent() {
        logger.verbose("Instance created");
    }

    /**
     * Looks up the zone's stored instance and creates and stores one on a miss: DEFAULT_ZONE uses
     * the zone-less create, any other zone the zone-specific one. It needs sdk and zone already
     * set, which holds because its only caller is loadWithSdkInitialized.
     */
    private AppLovinIncentivizedInterstitial getOrCreateRewarded() {
        final AppLovinIncentivizedInterstitial incentivizedInterstitial;

        if (GLOBAL_INCENTIVIZED_INTERSTITIAL_ADS.containsKey(zone)) {
            incentivizedInterstitial = GLOBAL_INCENTIVIZED_INTERSTITIAL_ADS.get(zone);
        } else {
            if (DEFAULT_ZONE.equals(zone)) {
                incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(sdk);
            } else {
                incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(zone, sdk);
            }

            GLOBAL_INCENTIVIZED_INTERSTITIAL_ADS.put(zone, incentivizedInterstitial);
        }
        return incentivizedInterstitial;

    }

    @Override
    @NonNull
    protected String getAdNetworkId() {
        // The zone doubles as MoPub's network id; it stays null until loadWithSdkInitialized has
        // run.
        return zone;
    }

    @Override
    protected boolean hasVideoAvailable() {
        // False before any load and until AppLovin reports the preloaded ad ready.
        return incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay();
    }

    @Override
    protected void showVideo() {
        // Clearing both first keeps a reward or a fully-watched flag from an earlier show from
        // carrying into this one.
        fullyWatched = false;
        reward = null;

        if (hasVideoAvailable()) {
            // This object is passed as every listener the show call takes, so reward, playback,
            // display and click callbacks all return here.
            incentivizedInterstitial.show(context, this, this, this, this);
        } else {
            logger.error("Failed to show an AppLovin interstitial before one was loaded");
            // Showing without a ready ad is reported to MoPub as a playback error with invalid
            // state.
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(MoPubAppLovinRewardedVideoCustomEvent.class, getAdNetworkId(), MoPubErrorCode.NETWORK_INVALID_STATE);
        }
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Returns true only on the first call for this instance, after storing the SDK and the
        // launcher activity that showVideo later uses; later calls return false and keep the first
        // activity.
        if (!initialized) {
            logger.verbose("Initializing AppLovin by MoPubRewardedCustomEvent");
            sdk = AppLovinSdk.getInstance(launcherActivity);

            this.context = launcherActivity;
            initialized = true;
            return true;
        }

        return false;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        logger.verbose("loadInterstitial - [serverExtras = %s]", serverExtras);

        // Get the zone (if populated)
        final String zoneString = serverExtras.get(NetworkModel.APPLOVIN.getParamTagMediation());
        // A missing or empty zone extra falls back to DEFAULT_ZONE, which also picks the zone-less
        // create in getOrCreateRewarded.
        zone = (!TextUtils.isEmpty(zoneString)) ? zoneString : DEFAULT_ZONE;

        // Reuse the cached rewarded instance for this zone, or create one
        incentivizedInterstitial = getOrCreateRewarded();
        // The preload result comes back through adReceived or failedToReceiveAd.
        incentivizedInterstitial.preload(this);
    }

    @Override
    public void onInvalidate() {
        // No-op
    }

    //region AppLovinAdLoadListener
    @Override
    public void adReceived(final AppLovinAd ad)
    {
        logger.verbose("adReceived - " + ad.getAdIdNumber());
        updateMediationInfo();
        // Mediation info is updated before MoPub is told the video loaded.
        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(MoPubAppLovinRewardedVideoCustomEvent.class, getAdNetworkId());
    }

    @Override
    public void failedToReceiveAd(final int errorCode)
    {
        logger.verbose("failedToReceiveAd - [error code = %d]", errorCode);
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MoPubAppLovinRewardedVideoCustomEvent.class, getAdNetworkId(), toMoPubErrorCode(errorCode));
    }
    //endregion

    //region AppLovinAdDisplayListener
    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        logger.verbose("adDisplayed");
        MoPubRewardedVideoManager.onRewardedVideoStarted(getClass(), getAdNetworkId());
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        logger.verbose("adHidden");

        // Completion needs both a fully watched playback and a verified reward; a full view whose
        // validation was rejected leaves reward null, so only the close below is sent, and that
        // close is sent in every case.
        if (fullyWatched && reward != null) {
            logger.verbose("userWasRewarded");
            MoPubRewardedVideoManager.onRewardedVideoCompleted(getClass(), getAdNetworkId(), reward);
        }

        MoPubRewardedVideoManager.onRewardedVideoClosed(getClass(), getAdNetworkId());
    }
    //endregion

    //region AppLovinAdClickListener
    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        logger.verbose("adClicked");
        MoPubRewardedVideoManager.onRewardedVideoClicked(getClass(), getAdNetworkId());
    }
    //endregion

    //region AppLovinAdVideoPlaybackListener
    @Override
    public void videoPlaybackBegan(AppLovinAd ad) {
        logger.verbose("videoPlaybackBegan");
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd ad, double completionsPercentage, boolean fullyWatched) {
        logger.verbose("videoPlaybackEnded");
        // Only the fully-watched flag is kept for adHidden; the completion percentage is not used.
        this.fullyWatched = fullyWatched;
    }
    //endregion

    //region AppLovinAdRewardListener
    @Override
    public void userRewardVerified(final AppLovinAd ad, final Map<String, String> response) {

        // A missing currency becomes an empty name and a missing amount becomes zero; a present
        // amount is parsed as a double and truncated, so "12.7" gives 12.
        final String currencyName;
        if (response.get("currency") != null) {
            currencyName = response.get("currency");
        } else {
            currencyName = "";
        }

        final int currencyCount;
        if (response.get("amount") != null) {
            currencyCount = (int) Double.parseDouble(response.get("amount"));
        } else {
            currencyCount = 0;
        }

        logger.verbose("userRewardVerified: [amount =" + currencyCount + "] [ currency =" + currencyName + "]");
        // Only stored here; the reward reaches MoPub when adHidden sees a fully watched video.
        reward = MoPubReward.success(currencyName, currencyCount);
    }

    @Override
    public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
        // This and the next two validation outcomes only log, leaving reward null so adHidden
        // sends no completion.
        logger.warn("Rewarded video validation request for ad did exceed quota with response: " + response);
    }

    @Override
    public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
        logger.error("Rewarded video validation request was rejected with response: " + response);
    }

    @Override
    public void validationRequestFailed(AppLovinAd ad, int responseCode) {
        logger.error("Rewarded video validation request for ad failed with error code: " + responseCode);
    }

    @Override
    public void userDeclinedToViewAd(final AppLovinAd ad) {
        logger.verbose("User declined to view rewarded video");
        // Declining is reported to MoPub as a close, with no started or completed event before it.
        MoPubRewardedVideoManager.onRewardedVideoClosed(getClass(), getAdNetworkId());
    }
    //endregion

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    /**
     * Maps the four handled AppLovin codes to MoPub ones and any other code to UNSPECIFIED;
     * NO_FILL becomes NETWORK_NO_FILL and NO_NETWORK becomes NO_CONNECTION.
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

    private void updateMediationInfo() {
        // Records MoPub-over-AppLovin with the zone in the rewarded mediation info only.
        RewardedMediationInfo.INSTANCE.setInfo(NetworkModel.MOPUB, NetworkModel.APPLOVIN, zone);
    }
}
