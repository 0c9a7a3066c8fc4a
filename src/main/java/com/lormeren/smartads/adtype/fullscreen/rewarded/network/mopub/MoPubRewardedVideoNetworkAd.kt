/*
 * Connects MoPub rewarded video ads to the library's rewarded network ad contract, using
 * definedTag as the MoPub ad unit id. The ad registers itself with MoPubRewardedVideoRouter under
 * that tag, and the router forwards the SDK's per-unit callbacks back to it. Load results go to
 * adLoaderListener, which must be set before loadAd. Presentation events go to adViewerListener.
 * The reward is reported only when the video closes: completion sets a flag, and the close
 * callback reports either a reward or a plain close depending on that flag.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network.mopub

import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedMediationInfo
import com.lormeren.smartads.adtype.fullscreen.rewarded.network.AbstractRewardedVideoNetworkAd
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.mopub.mobileads.MoPubErrorCode

/**
 * Network Ad implementation for MoPub RewardedVideo ads.
 */
class MoPubRewardedVideoNetworkAd(level: Int,
                                  adUnitId: String,
                                  rewardedViewerListener: RewardNetworkAdViewerListener)
    : AbstractRewardedVideoNetworkAd(level, adUnitId, NetworkModel.MOPUB, rewardedViewerListener),
    MoPubRewardedVideoRouterListener {

    /**
     * Always true, because no setup step is done in this class before loading.
     */
    override val isInitialized: Boolean
        get() = true

    /**
     * Asks the MoPub SDK cache directly, so this can be true for a tag that this instance never
     * loaded itself.
     */
    override val isLoaded: Boolean
        get() = MoPubRewardedVideoRouter.isReady(definedTag)

    private val logger: NetworkAdLogger = NetworkAdLogger(javaClass.simpleName,
        AdTypeModel.REWARDED.logValue, this)

    /**
     * Lets updateMediationInfo run only once per load; loadAd clears it again.
     */
    private var hasMediationInfoConfigured = false

    // Set when onRewardedVideoCompleted reports the reward; onRewardedVideoClosed uses it
    // to report either a reward or a plain close, and then clears it.
    private var hasVideoPlayed = false

    init {
        logger.verbose("Creating MoPubRewardedVideoNetworkAd")
    }

    /**
     * Throws before subscribing when adLoaderListener is null, so a load never starts without a
     * listener to hear the result.
     */
    @Throws(UnsupportedOperationException::class)
    override fun loadAd() {
        if (adLoaderListener == null) {
            logger.error("No listener configured")
            throw UnsupportedOperationException("No loader listener configured.")
        }

        // Clears the flag before the new load so the next load success recomputes the mediation
        // info.
        resetMediationConfigSignal()
        logger.verbose("loadAd")
        // The router replaces any other listener already subscribed for this tag, so only the most
        // recent instance for a tag receives its events.
        MoPubRewardedVideoRouter.subscribeAndLoadRewardedVideo(definedTag, this)
    }

    override fun presentAd() {
        logger.verbose("presentAd")
        // An ad reported from MoPub's cache never called loadAd, so it subscribes here to hear its presentation.
        MoPubRewardedVideoRouter.rewardedEventsListener[definedTag] = this
        // When MoPub has no ad for the tag, the failure goes to adViewerListener as an AD_ERROR
        // instead of being thrown.
        if (!MoPubRewardedVideoRouter.presentVideoAd(definedTag)) {
            logger.error("Rewarded video not found")
            adViewerListener?.onNetworkAdError(this, NetworkAdPresentationError(
                NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR,
                "Rewarded video not found"))
        }
    }

    override fun pause() {
        logger.verbose("pause")
    }

    override fun resume() {
        logger.verbose("resume")
    }

    /**
     * Only logs; hasVideoPlayed and the router subscription stay as they are.
     */
    override fun reset() {
        logger.verbose("reset - A MoPub RewardedVideo ad cannot be reset")
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        // The router removes the entry for this tag without checking which instance holds it, so
        // this also drops another instance's subscription for the same tag.
        MoPubRewardedVideoRouter.unsubscribe(definedTag)
    }

    // region RewardedVideoListener

    override fun onRewardedVideoLoadSuccess() {
        logger.verbose("onRewardedVideoLoadSuccess")
        // Mediation info is updated before the loader is notified, so the listener sees the new
        // requestedNetwork and requestedTag. Exceptions from either step are logged and go no
        // further.
        @Suppress("TooGenericExceptionCaught")
        try {
            updateMediationInfo()
            adLoaderListener?.onNetworkFinishLoadAd(this)
        } catch (e: Exception) {
            logger.error("Error running onRewardedVideoLoadSuccess - [errorMsg = ${e.message}]")
        }
    }

    override fun onRewardedVideoLoadFailure(errorCode: MoPubErrorCode) {
        logger.verbose("onRewardedVideoLoadFailure - [Error code = ${errorCode.name}] [errorMsg = $errorCode]")
        @Suppress("TooGenericExceptionCaught")
        try {
            // toAdRequestError maps MoPub's code onto the library's request error type.
            adLoaderListener?.onNetworkFailedLoadAd(this, toAdRequestError(errorCode))
        } catch (e: Exception) {
            logger.error("Error running onRewardedVideoLoadFailure - [errorMsg = ${e.message}]")
        }
    }

    override fun onRewardedVideoStarted() {
        logger.verbose("onRewardedVideoStarted")
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onRewardedVideoClicked() {
        logger.verbose("onRewardedVideoClicked")
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onRewardedVideoCompleted(rewardAmount: Int,
                                          rewardName: String) {
        logger.verbose("onRewardedVideoCompleted - [rewardName = $rewardName] [rewardAmount = $rewardAmount]")
        // The router calls this only for the first subscribed unit in the reward's set. The amount
        // and name are only logged and are not passed on.
        hasVideoPlayed = true
    }

    override fun onRewardedVideoClosed() {
        logger.verbose("onRewardedVideoClosed")
        // For example, completed then closed gives onNetworkAdRewarded(this, null, 0), while a
        // close without completion gives onNetworkAdClosed. The rewarded path does not also send a
        // close event.
        if (!hasVideoPlayed) {
            adViewerListener?.onNetworkAdClosed(this)
        } else {
            adViewerListener?.onNetworkAdRewarded(this, null, 0)
        }
        // Cleared so the next presentation starts without a reward.
        hasVideoPlayed = false
    }

    override fun onRewardedVideoPlaybackError(errorCode: MoPubErrorCode) {
        logger.error("onRewardedVideoPlaybackError - [errorCode = ${errorCode.name}]")
        // The MoPub error code's string form becomes the error message.
        adViewerListener?.onNetworkAdError(this, NetworkAdPresentationError(
            NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR, errorCode.toString()))
    }

    // endregion

    // region Mediation Helper

    /**
     * Reset the signal to allow mediation info to be reset.
     */
    private fun resetMediationConfigSignal() {
        hasMediationInfoConfigured = false
    }

    /**
     * Update the mediation information. This should ONLY be called by the MoPub network
     * ad.
     */
    private fun updateMediationInfo() {
        if (!hasMediationInfoConfigured) {
            hasMediationInfoConfigured = true
            requestedNetwork = MediationHelper.getRewardedRequestedNetwork(definedNetwork)
            requestedTag = MediationHelper.getRewardedRequestedTag(definedTag)

            logger.verbose("Updating mediation info")
            RewardedMediationInfo.reset()
        }
    }

    // endregion

    internal fun toAdRequestError(errorCode: MoPubErrorCode): NetworkAdRequestError {
        // Only NO_FILL maps to NO_FILL; any other code, such as a network failure, becomes OTHER
        // with the code's string as its message.
        return if (errorCode == MoPubErrorCode.NO_FILL) {
            NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL, "No Fill")
        } else {
            NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, errorCode.toString())
        }
    }
}
