/*
 * Wraps an interstitial network ad, picked by definedNetwork, so that it can be driven as a
 * rewarded NetworkAd. Load, present, pause, resume and teardown calls go straight to the wrapped
 * ad. The adapter is both the wrapped ad's loader listener and its viewer listener, so every
 * callback comes back here and is passed upward with the adapter as the source. A show that opens
 * and then closes is reported as a reward with null and 0. A close with no open before it is
 * reported as a plain close.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.lormeren.smartads.adtype.fullscreen.interstitial.network.AppLovinInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.FANInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.LormerenTestInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.MoPubInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.UnityAdsInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd.AdManagerInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd.AdMobInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd.AdxInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedMediationInfo
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

/**
 * Class that adapt an interstitial network ad to work as a rewarded network ad
 *
 */
class RewardedInterstitialAdapterNetworkAd(
    level: Int,
    adUnitId: String,
    definedAdNetwork: NetworkModel,
    val config: Map<String, String> = mapOf(),
    override var rewardedType: RewardedTypeModel,
    rewardedViewerListener: RewardNetworkAdViewerListener
) : AbstractRewardedVideoNetworkAd(level, adUnitId, definedAdNetwork, rewardedViewerListener), NetworkAdLoaderListener, NetworkAdViewerListener {

    /**
     * Tags each log line with this class's simple name and the rewarded log value.
     */
    private val logger = NetworkAdLogger(this::class.java.simpleName, AdTypeModel.REWARDED.logValue, this)

    /**
     * Runs before interstitialAdapted is built, because Kotlin runs init blocks and property
     * initializers in declaration order.
     */
    init {
        logger.verbose("Creating RewardedInterstitialAdapterNetworkAd")
    }

    /**
     * Built during construction, so an unsupported network makes the constructor throw
     * UnsupportedAdNetworkException.
     */
    private var interstitialAdapted: NetworkAd = createNetworkAd(level, adUnitId, config, this)
    /**
     * Limits updateMediationInfo to one run per load; loadAd clears it.
     */
    private var hasMediationInfoConfigured = false
    /**
     * Set when the ad opens and cleared on each close; it decides whether a close counts as a
     * reward.
     */
    private var hasVideoPlayed = false

    /**
     * Sets the loader listener only after the network ad exists; the viewer listener was already
     * passed to its constructor.
     */
    private fun createNetworkAd(level: Int, adUnitId: String, config: Map<String, String>, listener: NetworkAdLoaderListener): NetworkAd {
        return retrieveNetworkAd(level, adUnitId, config).apply {
            this.adLoaderListener = listener
        }
    }

    /**
     * Chooses by definedNetwork, not by a parameter; for example, ADMOB gives
     * AdMobInterstitialNetworkAd. Only LORMEREN_TEST receives config. AD_COLONY, IRON_SOURCE,
     * VUNGLE and any other value throw.
     */
    private fun retrieveNetworkAd(level: Int, adUnitId: String, config: Map<String, String>): NetworkAd {
        return when (definedNetwork) {
            NetworkModel.APPLOVIN -> AppLovinInterstitialNetworkAd(level, adUnitId, this)
            NetworkModel.AD_MANAGER -> AdManagerInterstitialNetworkAd(level, adUnitId, this)
            NetworkModel.UNITY_ADS -> UnityAdsInterstitialNetworkAd(level, adUnitId, this)
            NetworkModel.MOPUB -> MoPubInterstitialNetworkAd(level, adUnitId, this)
            NetworkModel.ADMOB -> AdMobInterstitialNetworkAd(level, adUnitId, this)
            NetworkModel.ADX -> AdxInterstitialNetworkAd(level, adUnitId, this)
            NetworkModel.AUDIENCE_NETWORK -> FANInterstitialNetworkAd(level, adUnitId, this)
            NetworkModel.LORMEREN_TEST -> LormerenTestInterstitialNetworkAd(level, adUnitId, config, this)
            NetworkModel.AD_COLONY -> throw UnsupportedAdNetworkException(definedNetwork.jsonName, AdTypeModel.REWARDED_INTERSTITIAL)
            NetworkModel.IRON_SOURCE -> throw UnsupportedAdNetworkException(definedNetwork.jsonName, AdTypeModel.REWARDED_INTERSTITIAL)
            NetworkModel.VUNGLE -> throw UnsupportedAdNetworkException(definedNetwork.jsonName, AdTypeModel.REWARDED_INTERSTITIAL)
            else -> throw UnsupportedAdNetworkException(definedNetwork.jsonName, AdTypeModel.REWARDED_INTERSTITIAL)
        }
    }

    // region NetworkAd

    override val isInitialized: Boolean = true

    /**
     * Reads from whichever wrapped instance is current, and reset replaces that instance.
     */
    override val isLoaded get() = interstitialAdapted.isLoaded

    override fun loadAd() {
        logger.verbose("loadAd")
        // Fails before forwarding, so a load is never started without someone to receive its
        // result.
        adLoaderListener ?: let {
            logger.error("No listener configured")
            throw UnsupportedOperationException("No loader listener configured.")
        }
        // Cleared so that the next successful load refreshes the mediation info again.
        hasMediationInfoConfigured = false
        interstitialAdapted.loadAd()
    }

    override fun presentAd() {
        logger.verbose("presentAd")
        interstitialAdapted.presentAd()
    }

    override fun pause() {
        logger.verbose("pause")
        interstitialAdapted.pause()
    }

    override fun resume() {
        logger.verbose("resume")
        interstitialAdapted.resume()
    }

    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
        // Rebuilds the wrapped ad from definedTag rather than requestedTag, with the same config,
        // after the old one has been torn down.
        interstitialAdapted = createNetworkAd(level, definedTag, config, this)
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        interstitialAdapted.selfDestroy()
        // Detaching the listener keeps late callbacks from the destroyed instance from reaching
        // this adapter.
        interstitialAdapted.adLoaderListener = null
    }

    // endregion

    // region - Provide access for user events to NetworkAdLoaderListener
    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {
        logger.verbose("onNetworkFinishLoadAd")
        // Exceptions from updateMediationInfo or from the upper listener are logged and swallowed,
        // so they never propagate back into the wrapped ad's callback.
        try {
            updateMediationInfo()
            // Passes this instead of networkAd, so upper layers only ever see the adapter.
            adLoaderListener?.onNetworkFinishLoadAd(this)
        } catch (e: Exception) {
            logger.error("Error loading ad - [errorMsg = ${e.message}]")
        }
    }

    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {
        logger.verbose("onAdFailedToLoad - [Error code = ${error.type}] [ErrorMsg = ${error.msg}]")
        try {
            adLoaderListener?.onNetworkFailedLoadAd(this, error)
        } catch (e: Exception) {
            logger.error("Error handling onAdFailedToLoad - [errorMsg = ${e.message}]")
        }
    }

    // endregion

    // region - Provide access for user events to NetworkAdViewerListener

    override fun onNetworkAdOpened(networkAd: NetworkAd) {
        logger.verbose("onAdOpened")
        adViewerListener?.onNetworkAdOpened(this)
        // Set after notifying. With open then close, the close becomes onNetworkAdRewarded(this,
        // null, 0).
        hasVideoPlayed = true
    }

    override fun onNetworkAdClosed(networkAd: NetworkAd) {
        logger.verbose("onAdClosed")
        // A close that arrives without a prior open is passed on as an ordinary close.
        if (!hasVideoPlayed) {
            adViewerListener?.onNetworkAdClosed(this)

        } else {
            adViewerListener?.onNetworkAdRewarded(this, null, 0)
        }
        // Cleared on both paths so that the next show starts without a reward pending.
        hasVideoPlayed = false
    }

    override fun onNetworkAdClicked(networkAd: NetworkAd) {
        logger.verbose("onAdLeftApplication")
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {
        logger.debug("onNetworkAdError")
        // Forwarded without touching hasVideoPlayed, so a later close still follows the open/close
        // rule.
        adViewerListener?.onNetworkAdError(this, error)
    }

    // endregion

    // region Private methods

    private fun updateMediationInfo() {
        // Runs on the first finished load after loadAd. It sets requestedNetwork from
        // MediationHelper and resets RewardedMediationInfo; repeated finishes before the next
        // loadAd skip it.
        if (hasMediationInfoConfigured == false) {
            hasMediationInfoConfigured = true

            requestedNetwork = MediationHelper.getRewardedRequestedNetwork(definedNetwork)
            logger.verbose("Updating mediation info")
            RewardedMediationInfo.reset()
        }
    }

    //endregion
}
