/*
 * Adapts a Google Ad Manager PublisherInterstitialAd to the network-ad contract. The SDK ad is
 * created in init with an inner ListenerAdapter, and loadAd sends it a publisher request from
 * GoogleAdsNetworkAdUtils. The adapter turns SDK callbacks into loader and viewer listener calls
 * made for the outer object. reset detaches the old ad's listener and builds a new ad with a fresh
 * adapter, so both construction and reset need AdTypeManager to hold an activity.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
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
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.manager.googleAd.GoogleAdsNetworkAdUtils

/**
 * Interstitial backed by a PublisherInterstitialAd. The SDK object is replaced on every reset().
 */
internal class AdManagerInterstitialNetworkAd(
        level: Int,
        adUnitId: String,
        viewerListener: NetworkAdViewerListener
) : AbstractInterstitialNetworkAd(level,
        adUnitId,
        NetworkModel.AD_MANAGER,
        viewerListener
) {

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)
    /**
     * Never null after init; each reset swaps it for a new PublisherInterstitialAd.
     */
    private var ad: PublisherInterstitialAd

    override val isInitialized: Boolean
        get() = true

    /**
     * Read straight from the current SDK object, so it follows whichever ad the latest reset
     * installed.
     */
    override val isLoaded: Boolean
        get() = ad.isLoaded

    /**
     * Needs AdTypeManager to already hold an activity; otherwise !! throws NullPointerException
     * here.
     */
    init {
        logger.verbose("Creating AdManagerInterstitialNetworkAd")
        ad = createAd(AdTypeManager.instance?.activity!!, definedTag, ListenerAdapter())
    }

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        // A new request is built for every load; the ad unit id was fixed when the ad was created.
        val adRequest = GoogleAdsNetworkAdUtils.createPublisherAdRequest()
        ad.loadAd(adRequest)
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        // The SDK ignores show() without a loaded ad, so the viewer is told instead of waiting for
        // callbacks that never come.
        if (ad.isLoaded) {
            ad.show()
        } else {
            // AD_EXPIRED is used for any not-loaded case, including an ad that was never loaded at
            // all.
            adViewerListener?.onNetworkAdError(this,
                    NetworkAdPresentationError(AD_EXPIRED, "AdManager interstitial is not loaded"))
        }
    }

    /**
     * Replaces the current ad with a new one for the same tag.
     */
    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
        // Unlike GoogleAdsInterstitialNetworkAd.reset, a missing activity here throws
        // NullPointerException, after the old ad's listener has already been cleared.
        ad = createAd(AdTypeManager.instance?.activity!!, definedTag, ListenerAdapter())
    }

    /**
     * PublisherInterstitialAd has no destroy; detaching the listener stops its callbacks reaching
     * this object.
     */
    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        ad.adListener = null
    }

    /**
     * Sets the unit id and listener on a fresh ad; each call site passes a new ListenerAdapter, so
     * no adapter is shared between SDK objects.
     */
    private fun createAd(context: Context, tag: String, listener: AdListener) = PublisherInterstitialAd(context).apply {
        adUnitId = tag
        adListener = listener
    }

    /**
     * Forwards the PublisherInterstitialAd events to the loader and viewer listeners.
     *
     * Some methods in this listener are implemented only for logging
     */
    private inner class ListenerAdapter : AdListener() {

        override fun onAdLoaded() {
            logger.verbose(LOG_LOADED)
            // The requested network and tag are resolved before InterstitialMediationInfo.reset().
            requestedNetwork = MediationHelper.getInterstitialRequestedNetwork(definedNetwork)
            requestedTag = MediationHelper.getInterstitialRequestedTag(definedTag)
            InterstitialMediationInfo.reset()
            // The adapter is an inner class, so it reports the outer network ad, not itself, to
            // the loader.
            adLoaderListener?.onNetworkFinishLoadAd(this@AdManagerInterstitialNetworkAd)
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            logger.verbose(LOG_FAIL, "Load error [code = $errorCode]")
            // Nothing is cleared on a failed load; the same ad object stays in place for the next
            // loadAd.
            adLoaderListener?.onNetworkFailedLoadAd(this@AdManagerInterstitialNetworkAd, toAdRequestError(errorCode))
        }

        override fun onAdOpened() {
            logger.verbose(LOG_SHOWN)
            adViewerListener?.onNetworkAdOpened(this@AdManagerInterstitialNetworkAd)
        }

        override fun onAdLeftApplication() {
            logger.verbose(LOG_LEAVE_APPLICATION)
            // Leaving the application is what the viewer hears as a click; onAdClicked below only
            // logs, so one tap is not reported twice.
            adViewerListener?.onNetworkAdClicked(this@AdManagerInterstitialNetworkAd)
        }

        override fun onAdClosed() {
            logger.verbose(LOG_CLOSE)
            adViewerListener?.onNetworkAdClosed(this@AdManagerInterstitialNetworkAd)
        }

        /**
         * Impressions are only logged here; InterstitialPresenter counts them from
         * onNetworkAdOpened instead.
         */
        override fun onAdImpression() {
            logger.verbose("onAdImpression")
        }

        override fun onAdClicked() {
            logger.verbose(LOG_CLICK)
        }

        private fun toAdRequestError(errorCode: Int) =
                when (errorCode) {
                    // Every code but NO_FILL maps to OTHER with a message.
                    AdRequest.ERROR_CODE_INTERNAL_ERROR -> NetworkAdRequestError(
                            NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                            "Error code internal error")
                    AdRequest.ERROR_CODE_INVALID_REQUEST -> NetworkAdRequestError(
                            NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                            "Error code invalid request")
                    AdRequest.ERROR_CODE_NETWORK_ERROR -> NetworkAdRequestError(
                            NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                            "Error code network error")
                    // Only NO_FILL keeps its own type, with the enum name as its message; a code
                    // not named here falls to else, and its number ends up in the message.
                    AdRequest.ERROR_CODE_NO_FILL -> NetworkAdRequestError(
                            NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL,
                            NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL.name)
                    else -> NetworkAdRequestError(
                            NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                            "Error code: $errorCode")
                }
    }
}
