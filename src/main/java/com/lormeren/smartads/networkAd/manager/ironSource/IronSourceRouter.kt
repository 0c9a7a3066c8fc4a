/*
 * Routes one shared set of IronSource demand-only callbacks to per-instance listeners, for both
 * interstitial and rewarded video ads. Callers register a listener per instance id with
 * addListener, which files it into the interstitial or rewarded map according to its type. The
 * request and show methods pick the SDK call by which map holds the id, and each SDK callback
 * looks the id up in the matching map and forwards the event. The object registers itself with
 * IronSource on first access, and one of the two init methods configures the SDK for its ad unit.
 */
package com.lormeren.smartads.networkAd.manager.ironSource

import android.app.Activity

import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener

internal object IronSourceRouter : ISDemandOnlyInterstitialListener, ISDemandOnlyRewardedVideoListener {

    private val logger: SmartAdsLogger = DefaultLogger(
            tag = IronSourceRouter::class.java.simpleName,
            adTypeLog = AdTypeModel.INTERSTITIAL.logValue
    )

    /**
     * The map is keyed by instance id, and the key type is nullable so rewarded callbacks, which
     * receive String?, can look up directly. addListener stores only non-null ids, so a null id
     * finds no listener and the event is dropped.
     */
    private val listenersInterstitial =
            HashMap<String?, IronSourceRouterListener.InterstitialListener>()

    private val listenersRewarded =
            HashMap<String?, IronSourceRouterListener.RewardedListener>()

    /**
     * This is set to true at the start of init and never reset here, so it records that an init
     * method was called, not that the SDK finished initialising.
     */
    var initialized = false

    /**
     * This runs once, on the object's first access, so the router is already the SDK's listener
     * before any init, load or show call made through it.
     */
    init {
        IronSource.setISDemandOnlyInterstitialListener(this)
        IronSource.setISDemandOnlyRewardedVideoListener(this)
    }

    private fun init(activity: Activity, appKey: String, adUnit: IronSource.AD_UNIT, mediationType: String?, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean) {
        logger.verbose("ISRouter | initISRouter")

        initialized = true

        // Consent is passed to the SDK only when it is required; otherwise hasGDPRConsent is
        // ignored.
        if (needsGDPRConsent) {
            IronSource.setConsent(hasGDPRConsent)
        }

        // Interstitial init passes null here, so only the mediated rewarded path sets a mediation
        // type.
        if (mediationType != null) {
            IronSource.setMediationType(mediationType)
        }

        // This is called last, after consent and mediation type have been configured.
        IronSource.initISDemandOnly(activity, appKey, adUnit)
    }

    /**
     * Registering the same id again in the same map replaces the earlier listener. An id can also
     * sit in both maps, in which case request and show treat it as an interstitial.
     */
    fun addListener(instanceId: String, listener: IronSourceRouterListener) {
        when (listener) {
            is IronSourceRouterListener.InterstitialListener -> {
                listenersInterstitial[instanceId] = listener
            }
            is IronSourceRouterListener.RewardedListener -> {
                listenersRewarded[instanceId] = listener
            }
            else -> {
                // Listeners of neither subtype are not stored, so later request or show calls for
                // that id only log an error.
                logger.error("ISRouter | Invalid listener")
            }
        }
    }

    /**
     * Returns true if either ad kind for the id has a registered listener and is reported ready by
     * the SDK. The rewarded check runs only when the interstitial check is false.
     */
    fun isAdReady(instanceId: String): Boolean =
            isInterstitialReady(instanceId = instanceId) || isRewardedReady(instanceId = instanceId)

    fun request(instanceId: String) {
        // Interstitial registration wins, so an id found in both maps is loaded as an
        // interstitial. An id found in neither map only logs an error, and nothing is loaded.
        when {
            listenersInterstitial.containsKey(instanceId) -> requestInterstitial(instanceId = instanceId)
            listenersRewarded.containsKey(instanceId) -> requestRewarded(instanceId = instanceId)
            else -> {
                logger.error("ISRouter | No listener found for instance $instanceId")
            }
        }
    }

    fun show(instanceId: String) {
        logger.verbose("ISRouter | show - [instanceId = $instanceId]")
        // This uses the same precedence as request, so an id is shown as the same kind it was
        // loaded as.
        when {
            listenersInterstitial.containsKey(instanceId) -> {
                logger.verbose("ISRouter | showing interstitial")
                IronSource.showISDemandOnlyInterstitial(instanceId)
            }
            listenersRewarded.containsKey(instanceId) -> {
                logger.verbose("ISRouter | showing rewarded")
                IronSource.showISDemandOnlyRewardedVideo(instanceId)
            }
            else -> {
                logger.error("ISRouter | No listener found for instance $instanceId")
            }
        }
    }

    // ------- INTERSTITIAL -------

    fun initAsInterstitial(activity: Activity, appKey: String, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean) {
        logger.verbose("ISRouter | as interstitial")
        init(activity, appKey, IronSource.AD_UNIT.INTERSTITIAL, null, needsGDPRConsent, hasGDPRConsent)
    }

    private fun requestInterstitial(instanceId: String) {
        logger.verbose("ISRouter | requestInterstitial - [instanceId = $instanceId]")
        IronSource.loadISDemandOnlyInterstitial(instanceId)
    }

    private fun isInterstitialReady(instanceId: String): Boolean {
        // This requires both a registered listener and SDK readiness, so an ad loaded for an id
        // with no listener here reports not ready.
        return listenersInterstitial.containsKey(instanceId) &&
                listenersInterstitial[instanceId] != null &&
                IronSource.isISDemandOnlyInterstitialReady(instanceId)
    }

    override fun onInterstitialAdReady(instanceId: String) {
        logger.verbose("ISRouter | onInterstitialAdReady(0) - [instanceId = $instanceId]")
        // Events for ids with no registered listener are silently dropped by the safe call.
        listenersInterstitial[instanceId]?.onAdLoaded()
    }

    // TODO: mapear os erros para tipos especificos
    override fun onInterstitialAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
        logger.verbose("ISRouter | onInterstitialAdLoadFailed - [instanceId = $instanceId]")
        // Every load failure maps to error type OTHER and carries the SDK's message.
        listenersInterstitial[instanceId]?.onAdFailedToLoad(
                NetworkAdRequestError(NetworkAdRequestErrorType.OTHER, ironSourceError.errorMessage)
        )
    }

    override fun onInterstitialAdOpened(instanceId: String) {
        logger.verbose("ISRouter | onInterstitialAdOpened - [instanceId = $instanceId]")
        listenersInterstitial[instanceId]?.onAdOpened()
    }

    override fun onInterstitialAdClosed(instanceId: String) {
        logger.verbose("ISRouter | onInterstitialAdClosed - [instanceId = $instanceId]")
        listenersInterstitial[instanceId]?.onAdClosed()
    }

    override fun onInterstitialAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
        logger.error("ISRouter | onInterstitialAdShowFailed - [instanceId = $instanceId] [error: $ironSourceError]")
        // Show failures pass only the SDK's message text, not an error type.
        listenersInterstitial[instanceId]?.onAdShowFailed(ironSourceError.errorMessage)
    }

    override fun onInterstitialAdClicked(instanceId: String) {
        logger.verbose("ISRouter | onInterstitialAdShowSucceeded - [instanceId = $instanceId]")
        // Clicks are forwarded to the listener as onAdLeftApplication.
        listenersInterstitial[instanceId]?.onAdLeftApplication()
    }

    // ------- REWARDED -------

    enum class MediationName { MOPUB }

    fun initAsMediatedRewarded(activity: Activity, appKey: String, mediation: MediationName, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean) {
        logger.verbose("ISRouter | as rewarded")
        // The enum constant's name is passed to the SDK as the mediation type string.
        init(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, mediation.name, needsGDPRConsent, hasGDPRConsent)
    }

    private fun requestRewarded(instanceId: String) {
        logger.verbose("ISRouter | requestRewarded - [instanceId = $instanceId]")
        IronSource.loadISDemandOnlyRewardedVideo(instanceId)
    }

    private fun isRewardedReady(instanceId: String): Boolean {
        return listenersRewarded.containsKey(instanceId) &&
                listenersRewarded[instanceId] != null &&
                IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String?, ironSourceError: IronSourceError?) {
        // This callback receives nullable arguments, and a null error is still reported as a
        // failure, using the fixed text NO MESSAGE.
        val errorMessage = ironSourceError?.errorMessage ?: "NO MESSAGE"
        logger.verbose("ISRouter | onRewardedVideoAdLoadFailed - [instanceId = $instanceId] [ironSourceError = $errorMessage]")

        listenersRewarded[instanceId]?.onAdFailedToLoad(
                NetworkAdRequestError(
                        NetworkAdRequestErrorType.OTHER,
                        errorMessage
                )
        )
    }

    /**
     * The instanceId is nullable here, and a null id matches no stored key, so nothing is
     * forwarded.
     */
    override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
        logger.verbose("ISRouter | onRewardedVideoAdLoadSuccess - [instanceId = $instanceId]")
        listenersRewarded[instanceId]?.onAdLoaded()
    }

    override fun onRewardedVideoAdOpened(instanceId: String) {
        logger.verbose("ISRouter | onRewardedVideoAdOpened - [instanceId = $instanceId]")
        listenersRewarded[instanceId]?.onAdOpened()
    }

    override fun onRewardedVideoAdClosed(instanceId: String) {
        logger.verbose("ISRouter | onRewardedVideoAdClosed - [instanceId = $instanceId]")
        listenersRewarded[instanceId]?.onAdClosed()
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
        logger.verbose("ISRouter | onRewardedVideoAdShowFailed - [instanceId = $instanceId] [ironSourceError = ${ironSourceError.errorMessage}]")
        listenersRewarded[instanceId]?.onAdShowFailed(ironSourceError.errorMessage)
    }

    override fun onRewardedVideoAdRewarded(instanceId: String?) {
        logger.verbose("ISRouter | onRewardedVideoAdRewarded - [instanceId = $instanceId]")
        // Reward delivery goes to its own listener method, separate from the open and close
        // events.
        listenersRewarded[instanceId]?.onAdRewarded()
    }

    override fun onRewardedVideoAdClicked(instanceId: String?) {
        logger.verbose("ISRouter | onRewardedVideoAdClicked - [instanceId = $instanceId]")
        // As with interstitials, a click is reported as onAdLeftApplication.
        listenersRewarded[instanceId]?.onAdLeftApplication()
    }
}
