/*
 * Adapts the MoPub SDK's MoPubInterstitial to the network-ad contract. loadAd discards any
 * previous interstitial and creates a new one that starts loading. MoPub's listener callbacks
 * report load results to adLoaderListener and display events to adViewerListener. selfDestroy
 * clears the reference, so isLoaded falls back to false. A failed load destroys the interstitial
 * before reporting, so presenting afterwards yields an AD_EXPIRED error.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_EXPIRED
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

/**
 * Each load builds a new MoPubInterstitial for definedTag, with this class as its listener.
 */
internal class MoPubInterstitialNetworkAd(
        level: Int,
        adUnitId: String,
        viewerListener: NetworkAdViewerListener
) :
        AbstractInterstitialNetworkAd(level, adUnitId, NetworkModel.MOPUB, viewerListener),
        MoPubInterstitial.InterstitialAdListener {

    override val isInitialized = true

    /**
     * False while no interstitial exists, which covers the time before the first load and after
     * any selfDestroy or failed load.
     */
    override val isLoaded: Boolean
        get() = moPubInterstitial?.isReady ?: false

    private val logger = NetworkAdLogger(this.javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)

    private var moPubInterstitial: MoPubInterstitial? = null

    init {
        logger.verbose("Creating MoPubInterstitial")
    }

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        // Throws if AdTypeManager has no activity; the loader turns that into a load failure.
        val activity = AdTypeManager.instance?.activity!!
        // The previous interstitial is dropped first so its late callbacks cannot reach this
        // object.
        selfDestroy()
        // The listener is attached before load(), so an answer that comes right away still reaches
        // this object.
        moPubInterstitial = MoPubInterstitial(activity, definedTag).apply {
            setInterstitialAdListener(this@MoPubInterstitialNetworkAd)
            load()
        }
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        // show() answers false, and no callback follows, when nothing is ready; the viewer is told
        // instead.
        if (moPubInterstitial?.show() != true) {
            // When moPubInterstitial is null, the ?. call yields null, which also counts as not
            // shown and lands here.
            adViewerListener?.onNetworkAdError(this,
                    NetworkAdPresentationError(AD_EXPIRED, "MoPub interstitial is not ready"))
        }
    }

    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
    }

    /**
     * Clearing the reference after destroy makes isLoaded report false and presentAd report not
     * ready until the next loadAd.
     */
    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        moPubInterstitial?.setInterstitialAdListener(null)
        moPubInterstitial?.destroy()
        moPubInterstitial = null
    }

    override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
        logger.verbose(LOG_LOADED)
        requestedNetwork = MediationHelper.getInterstitialRequestedNetwork(definedNetwork)
        // Both the requested network and the requested tag are taken from MediationHelper before
        // InterstitialMediationInfo is cleared and the loader is told.
        requestedTag = MediationHelper.getInterstitialRequestedTag(definedTag)
        InterstitialMediationInfo.reset()
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
        logger.verbose(LOG_FAIL, "[error message = $errorCode]")
        // The failed interstitial is destroyed before the error is reported.
        selfDestroy()
        adLoaderListener?.onNetworkFailedLoadAd(this, toAdRequestError(errorCode))
    }

    /**
     * Shown is passed on as opened and dismissed as closed: InterstitialPresenter counts
     * impressions on opened and ends the presentation on closed.
     */
    override fun onInterstitialShown(interstitial: MoPubInterstitial) {
        logger.verbose(LOG_SHOWN)
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
        logger.verbose(LOG_CLICK)
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
        logger.verbose(LOG_CLOSE)
        adViewerListener?.onNetworkAdClosed(this)
    }

    // Maps MoPub errors to request errors; only NO_FILL gets its own type
    private fun toAdRequestError(errorCode: MoPubErrorCode): NetworkAdRequestError =
            when (errorCode) {
                // For example NO_FILL yields type NO_FILL with the message "No Fill", while any
                // other code yields OTHER whose message is that code's toString() text.
                MoPubErrorCode.NO_FILL -> NetworkAdRequestError(NetworkAdRequestErrorType.NO_FILL, "No Fill")
                else -> NetworkAdRequestError(NetworkAdRequestErrorType.OTHER, errorCode.toString())
            }
}
