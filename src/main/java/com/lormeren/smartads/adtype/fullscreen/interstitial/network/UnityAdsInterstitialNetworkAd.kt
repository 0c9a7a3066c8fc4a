/*
 * Wraps a Unity Ads interstitial placement so it can be loaded and shown through UnityAdsRouter.
 * The placement is read once from the tag when the ad is built. loadAd registers this ad with the
 * router for that placement and then asks for an ad. The router answers through the
 * UnityAdsRouterListener methods: load results go to the loader listener, and presentation events
 * go to the viewer listener. presentAd needs a loaded placement and an activity, and reset and
 * selfDestroy unregister the ad from the router.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR
import com.lormeren.smartads.networkAd.NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_EXPIRED
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.manager.unityAd.UnityAdsRouter
import com.lormeren.smartads.networkAd.manager.unityAd.UnityAdsRouterListener

import java.io.UnsupportedEncodingException

/**
 * Unity Ads interstitial, served through UnityAdsRouter. The placement comes from the tag's
 * 'placementId' value (the tag is a query string such as "gameId=…&placementId=…").
 */
internal class UnityAdsInterstitialNetworkAd(
        level: Int,
        adUnitId: String,
        viewerListener: NetworkAdViewerListener
) :
        AbstractInterstitialNetworkAd(level, adUnitId, NetworkModel.UNITY_ADS, viewerListener),
        UnityAdsRouterListener {

    /**
     * The ad does no setup of its own here, so readiness is judged only by isLoaded.
     */
    override val isInitialized get() = true

    /**
     * The router counts a placement as available only while a listener is registered for it.
     */
    override val isLoaded: Boolean
        get() = placementId?.let { UnityAdsRouter.isAdAvailable(it) } ?: false

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)

    private var placementId: String? = null

    init {
        logger.verbose("Creating UnityAdsInterstitial")
        // A decode failure is only logged and leaves placementId null, so every load fails.
        try {
            // A tag without a placementId key also leaves placementId null, just as a decode
            // failure does; for example, "gameId=1" gives no placement.
            placementId = URLHelper.decodeQueryString(definedTag)["placementId"]
        } catch (e: UnsupportedEncodingException) {
            logger.error("Could not decode 'placementId' correctly: $definedTag")
        }
    }

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        // The property is copied to a local so that the null check holds for the calls below.
        val placement = placementId
        if (placement == null) {
            adLoaderListener?.onNetworkFailedLoadAd(this, NetworkAdRequestError(
                    NetworkAdRequestErrorType.OTHER, "Unity Ads placementId is not configured: $definedTag"))
            return
        }
        // The listener is registered before the request so that the answer for this placement
        // reaches this ad.
        UnityAdsRouter.addListener(placement, this)
        // The result comes back later through onAdLoaded or onAdFailedToLoad.
        UnityAdsRouter.requestAdForPlacement(placement)
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        val placement = placementId
        val activity = AdTypeManager.instance?.activity
        // If any of the three checks fails, the viewer gets an AD_EXPIRED error rather than
        // waiting for router callbacks that will not come.
        if (placement != null && activity != null && UnityAdsRouter.isAdAvailable(placement)) {
            UnityAdsRouter.presentAdForPlacement(activity, placement)
        } else {
            adViewerListener?.onNetworkAdError(this,
                    NetworkAdPresentationError(AD_EXPIRED, "Unity Ads placement is not ready"))
        }
    }

    override fun reset() {
        logger.verbose("reset")
        // Only the router listener is dropped and placementId is kept, so a later loadAd registers
        // this ad again.
        selfDestroy()
    }

    /**
     * Detaches this ad from the router's callbacks for its placement.
     */
    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        // The removal is keyed by placement alone, so whatever listener the router holds for that
        // placement is removed.
        placementId?.let { UnityAdsRouter.removeListener(it) }
    }

    override fun onAdLoaded() {
        logger.verbose(LOG_LOADED)
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onAdFailedToLoad(error: UnityAdsRouter.UnityRouterError, message: String) {
        logger.verbose(LOG_FAIL, "Load error [error = $error] [message = $message]")
        // NO_FILL keeps its type and the router's message. Any other error becomes OTHER with the
        // error name in front of the message, for example "<error>: <message>".
        val requestError = when (error) {
            UnityAdsRouter.UnityRouterError.NO_FILL -> NetworkAdRequestError(NetworkAdRequestErrorType.NO_FILL, message)
            else -> NetworkAdRequestError(NetworkAdRequestErrorType.OTHER, "$error: $message")
        }
        adLoaderListener?.onNetworkFailedLoadAd(this, requestError)
    }

    override fun onAdLeftApplication() {
        logger.verbose(LOG_LEAVE_APPLICATION)
        // Leaving the application is reported to the viewer as a click.
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onAdOpened() {
        logger.verbose(LOG_SHOWN)
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onAdClosed() {
        logger.verbose(LOG_CLOSE)
        adViewerListener?.onNetworkAdClosed(this)
    }

    /**
     * An interstitial has no reward to lose, so a skip is a plain close.
     */
    override fun onAdSkipped() {
        logger.verbose(LOG_CLOSE, "skipped")
        adViewerListener?.onNetworkAdClosed(this)
    }

    override fun onAdFailedToPresent(error: UnityAdsRouter.UnityRouterError, message: String) {
        logger.verbose(LOG_FAIL, "Presentation error [error = $error] [message = $message]")
        // A failure reported by the router becomes AD_ERROR, which is different from the
        // AD_EXPIRED error that presentAd sends from its own check.
        adViewerListener?.onNetworkAdError(this, NetworkAdPresentationError(AD_ERROR, message))
    }
}
