/*
 * Wraps an Audience Network InterstitialAd as a NetworkAd, with this instance acting as the SDK
 * listener and forwarding events to the loader and viewer listeners. loadAd and presentAd call
 * straight through to the SDK object. isLoaded asks that object whether it holds a loaded ad that
 * has not been invalidated. reset destroys the SDK object and builds a new one for the current
 * activity with the defined placement. Construction needs AdTypeManager to hold an activity, or it
 * throws.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import android.app.Activity

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR
import com.lormeren.smartads.networkAd.NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_EXPIRED
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

internal class FANInterstitialNetworkAd(level: Int,
                                        placement: String,
                                        viewerListener: NetworkAdViewerListener) :
        AbstractInterstitialNetworkAd(level, placement, NetworkModel.AUDIENCE_NETWORK, viewerListener),
        InterstitialAdListener {

    override val isInitialized get() = true

    /**
     * Both checks are needed: an ad that has loaded can later be invalidated by the SDK, and it
     * then counts as not loaded.
     */
    override val isLoaded get() = interstitialFanAd.run {
        isAdLoaded && !isAdInvalidated
    }

    private val logger = NetworkAdLogger(javaClass.simpleName,
            AdTypeModel.INTERSTITIAL.logValue, this)

    private var interstitialFanAd: InterstitialAd

    init {
        logger.verbose("Creating FANInterstitial")
        val currentActivity = AdTypeManager.instance?.activity
                ?: throw NullPointerException()
        // Throws NullPointerException when no activity exists. The placement is also stored as
        // definedTag, which reset uses again.
        interstitialFanAd = createAd(currentActivity, placement, this)
    }

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        interstitialFanAd.loadAd()
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        // There is no local check here. When the SDK cannot show, it reports through onError,
        // which routes to the viewer listener while isAdLoaded is true.
        interstitialFanAd.show()
    }

    override fun reset() {
        logger.verbose("resetting")
        selfDestroy()
        AdTypeManager.instance?.activity?.let {
                interstitialFanAd = createAd(it, definedTag, this)
        }
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        // The listener is removed before destroy so that the discarded ad sends no further events
        // to this object.
        interstitialFanAd.setAdListener(null)
        interstitialFanAd.destroy()
    }

    private fun onLoadError(adError: AdError) {
        // Only the SDK's no-fill code becomes NO_FILL and all others become OTHER. The SDK message
        // is kept in both cases.
        val e: NetworkAdRequestError = when(adError.errorCode) {
            AdError.NO_FILL_ERROR_CODE -> NetworkAdRequestError(NetworkAdRequestErrorType.NO_FILL, adError.errorMessage)
            else -> NetworkAdRequestError(NetworkAdRequestErrorType.OTHER, adError.errorMessage)
        }
        adLoaderListener?.onNetworkFailedLoadAd(this, e)
    }

    private fun onPresentationError(adError: AdError) {
        val e = when(adError.errorCode) {
            // Code 2009 becomes AD_EXPIRED and every other code becomes AD_ERROR, each carrying
            // the SDK message.
            2009 -> NetworkAdPresentationError(AD_EXPIRED, adError.errorMessage)
            else -> NetworkAdPresentationError(AD_ERROR, adError.errorMessage)
        }
        adViewerListener?.onNetworkAdError(this, e)
    }

    override fun onInterstitialDisplayed(ad: Ad) {
        logger.verbose(LOG_SHOWN)
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onInterstitialDismissed(ad: Ad) {
        logger.verbose(LOG_CLOSE)
        adViewerListener?.onNetworkAdClosed(this)
    }

    override fun onError(ad: Ad, adError: AdError) {
        logger.verbose(LOG_FAIL, "[errorMsg = " + adError.errorMessage + "] [errorCode = " + adError.errorCode + "]")
        // An error after the ad loaded belongs to its presentation and goes to the viewer
        // listener; any other is a load failure for the loader listener.
        if (interstitialFanAd.isAdLoaded) onPresentationError(adError) else onLoadError(adError)
    }

    override fun onAdLoaded(ad: Ad) {
        logger.verbose(LOG_LOADED)
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onAdClicked(ad: Ad) {
        logger.verbose(LOG_CLICK)
        adViewerListener?.onNetworkAdClicked(this)
    }

    /**
     * Impressions are only logged; no listener is told.
     */
    override fun onLoggingImpression(ad: Ad) {
        logger.verbose("onLoggingImpression")
    }

    private fun createAd(activity: Activity,
                         placement: String,
                         listener: InterstitialAdListener): InterstitialAd {
        // Assigns the field as well as returning it, so the listener is set on the same object
        // that the field holds.
        interstitialFanAd = InterstitialAd(activity, placement)
        interstitialFanAd.setAdListener(listener)

        return interstitialFanAd
    }
}
