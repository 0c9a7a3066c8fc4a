/*
 * Adapts a Google Mobile Ads InterstitialAd to the network-ad contract, as the base that AdMob and
 * Adx interstitials extend with only their NetworkModel. The SDK ad is built in init with a
 * GoogleInterstitialAdListenerAdapter, and loadAd sends it a request from GoogleAdsNetworkAdUtils.
 * The inner adapter forwards SDK callbacks as loader and viewer events for the outer object. reset
 * detaches the old listener and, when an activity is available, swaps in a new ad.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.AbstractInterstitialNetworkAd
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_EXPIRED
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.manager.googleAd.GoogleAdsNetworkAdUtils

/**
 * Interstitial backed by a Google Mobile Ads InterstitialAd. The SDK object is replaced on every
 * reset().
 */
internal abstract class GoogleAdsInterstitialNetworkAd(
        level: Int,
        adUnitId: String,
        definedNetwork: NetworkModel,
        viewerListener: NetworkAdViewerListener
) : AbstractInterstitialNetworkAd(level, adUnitId, definedNetwork, viewerListener) {

    override val isInitialized: Boolean
        get() = true

    /**
     * Reflects the current SDK object only; after a reset that found an activity, this is the new,
     * not yet loaded ad.
     */
    override val isLoaded: Boolean
        get() = ad.isLoaded

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)

    /**
     * Assigned in init, and replaced by a new one in reset.
     */
    private var ad: InterstitialAd

    init {
        logger.verbose("Creating GoogleAdsInterstitialNetworkAd")
        // Throws NullPointerException when AdTypeManager has no instance or no activity, so this
        // network ad cannot be built without one.
        ad = createAd(AdTypeManager.instance?.activity ?: throw NullPointerException(), definedTag)
    }

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        // Each load sends a fresh request to the ad created at construction or by the latest
        // reset.
        ad.loadAd(GoogleAdsNetworkAdUtils.createGoogleAdsAdRequest())
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        // The SDK ignores show() without a loaded ad, so the viewer is told instead of waiting for
        // callbacks that never come.
        if (ad.isLoaded) {
            ad.show()
        } else {
            // AD_EXPIRED covers every not-loaded case, including an ad that never finished
            // loading.
            adViewerListener?.onNetworkAdError(this,
                    NetworkAdPresentationError(AD_EXPIRED, "Google interstitial is not loaded"))
        }
    }

    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
        // Without an activity, the old ad is kept, with its listener already cleared.
        AdTypeManager.instance?.activity?.let {
            // The new ad gets its own listener adapter from createAd, so callbacks resume only for
            // the replacement.
            ad = createAd(it, definedTag)
        }
    }

    /**
     * InterstitialAd has no destroy; detaching the listener stops its callbacks reaching this
     * object.
     */
    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        // Clearing the listener is all selfDestroy does; the ad field still holds the same object.
        ad.adListener = null
    }

    private fun createAd(context: Context, tag: String): InterstitialAd {
        val ad = InterstitialAd(context)
        ad.adUnitId = tag
        // Each ad gets a new adapter; as an inner class, it reads the outer definedNetwork and
        // definedTag and reports the outer object.
        ad.adListener = GoogleInterstitialAdListenerAdapter()
        return ad
    }

    /**
     * Only NO_FILL keeps its own type, with the enum's text as its message; every other code,
     * named or not, becomes OTHER, and an unnamed code appears in the message after "Error code:
     * ".
     */
    private fun toAdRequestError(errorCode: Int): NetworkAdRequestError = when (errorCode) {
        AdRequest.ERROR_CODE_INTERNAL_ERROR ->
            NetworkAdRequestError(NetworkAdRequestErrorType.OTHER, "Error code internal error")
        AdRequest.ERROR_CODE_INVALID_REQUEST ->
            NetworkAdRequestError(NetworkAdRequestErrorType.OTHER, "Error code invalid request")
        AdRequest.ERROR_CODE_NETWORK_ERROR ->
            NetworkAdRequestError(NetworkAdRequestErrorType.OTHER, "Error code network error")
        AdRequest.ERROR_CODE_NO_FILL ->
            NetworkAdRequestError(NetworkAdRequestErrorType.NO_FILL, NetworkAdRequestErrorType.NO_FILL.toString())
        else -> NetworkAdRequestError(NetworkAdRequestErrorType.OTHER, "Error code: $errorCode")
    }

    private inner class GoogleInterstitialAdListenerAdapter : AdListener() {
        override fun onAdLoaded() {
            logger.verbose(LOG_LOADED)
            // Requested network and tag are recorded and InterstitialMediationInfo is reset before
            // the loader is notified.
            requestedNetwork = MediationHelper.getInterstitialRequestedNetwork(definedNetwork)
            requestedTag = MediationHelper.getInterstitialRequestedTag(definedTag)
            InterstitialMediationInfo.reset()
            adLoaderListener?.onNetworkFinishLoadAd(this@GoogleAdsInterstitialNetworkAd)
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            logger.verbose(LOG_FAIL, "Load error [code = $errorCode]")
            // A failed load leaves the ad object in place; the next loadAd reuses it.
            adLoaderListener?.onNetworkFailedLoadAd(this@GoogleAdsInterstitialNetworkAd, toAdRequestError(errorCode))
        }

        override fun onAdOpened() {
            logger.verbose(LOG_SHOWN)
            adViewerListener?.onNetworkAdOpened(this@GoogleAdsInterstitialNetworkAd)
        }

        override fun onAdLeftApplication() {
            logger.verbose(LOG_LEAVE_APPLICATION)
            // Leaving the application is reported as the click; onAdClicked below only logs, so
            // one tap is not counted twice.
            adViewerListener?.onNetworkAdClicked(this@GoogleAdsInterstitialNetworkAd)
        }

        override fun onAdClosed() {
            logger.verbose(LOG_CLOSE)
            adViewerListener?.onNetworkAdClosed(this@GoogleAdsInterstitialNetworkAd)
        }

        override fun onAdClicked() {
            logger.verbose(LOG_CLICK)
        }

        /**
         * Impressions are only logged; the presenter counts them when onNetworkAdOpened arrives.
         */
        override fun onAdImpression() {
            logger.verbose("onAdImpression")
        }
    }
}
