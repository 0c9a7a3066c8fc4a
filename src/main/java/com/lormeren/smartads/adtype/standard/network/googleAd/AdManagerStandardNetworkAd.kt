/*
 * Shows standard ads for the AD_MANAGER network through a Google Mobile Ads PublisherAdView. The
 * constructor picks an AdSize from the screen size of the current activity and builds a hidden
 * view that reports to a ListenerAdapter. loadAd sends a publisher request, and the adapter turns
 * SDK callbacks into loader and viewer listener calls while it tracks isAdReady. reset destroys
 * the current view and builds a new one with the same tag and size, so later calls work on the new
 * view. Both construction and reset need AdTypeManager.instance to hold an activity.
 */
package com.lormeren.smartads.adtype.standard.network.googleAd

import android.app.Activity
import android.graphics.RectF
import android.view.View
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.standard.StandardMediationInfo
import com.lormeren.smartads.adtype.standard.network.AbstractStandardNetworkAd
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.helper.ScreenMetrics
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.manager.googleAd.GoogleAdsNetworkAdUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView

class AdManagerStandardNetworkAd(
        level: Int,
        adUnitId: String,
        viewerListener: NetworkAdViewerListener
) : AbstractStandardNetworkAd(level,
        adUnitId,
        NetworkModel.AD_MANAGER,
        viewerListener
) {

    /**
     * Set in onAdLoaded; cleared by a failed load and by selfDestroy (and so reset), whose view
     * holds no ad.
     */
    private var isAdReady: Boolean = false
    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue, this)
    /**
     * Chosen once, in init; reset reuses it, so the size picked at construction stays in force
     * through every reset.
     */
    private val adSize: AdSize
    /**
     * A var because reset replaces it; view and size read whichever view is current, so a caller
     * that kept an earlier view still holds the destroyed one.
     */
    private var ad: PublisherAdView

    /**
     * Always true; whether an ad can be shown is reported through isLoaded instead.
     */
    override val isInitialized: Boolean
        get() = true

    override val view: View
        get() = ad

    /**
     * Left and top come from the view's layout position, which stays 0 until it is laid out, while
     * the last two values are the AdSize width and height in dp; for example, BANNER gives
     * RectF(left, top, 320, 50).
     */
    override val size: RectF
        get() = RectF(
                ad.left.toFloat(),
                ad.top.toFloat(),
                adSize.width.toFloat(),
                adSize.height.toFloat())

    override val isLoaded: Boolean
        get() = isAdReady

    init {
        logger.verbose("Creating AdManagerStandardNetworkAd")
        // The !! throws NullPointerException when AdTypeManager has no instance or no activity, so
        // this class can only be built after one is set; adSize is assigned first because createAd
        // uses it.
        adSize = findBetterBannerSize(AdTypeManager.instance?.activity!!)
        ad = createAd(
                AdTypeManager.instance?.activity!!,
                definedTag,
                adSize,
                ListenerAdapter()
        )
    }

    /**
     * The result comes back later through ListenerAdapter, and isLoaded stays false until
     * onAdLoaded runs.
     */
    override fun loadAd() {
        logger.verbose("loadAd")
        val adRequest = GoogleAdsNetworkAdUtils.createPublisherAdRequest()
        ad.loadAd(adRequest)
    }

    override fun pause() {
        ad.pause()
    }

    override fun resume() {
        ad.resume()
    }

    override fun reset() {
        logger.verbose("reset")
        // selfDestroy detaches the listener and clears isAdReady before the new view is built, so
        // the old view cannot report into this object.
        selfDestroy()
        ad = createAd(
                AdTypeManager.instance?.activity!!,
                definedTag,
                adSize,
                ListenerAdapter())
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        // The listener is removed before destroy so that no callback from the dying view reaches
        // the loader or viewer listeners.
        ad.adListener = null
        ad.destroy()
        isAdReady = false
    }

    private fun createAd(activity: Activity, tag: String, adSize: AdSize, listener: AdListener) = PublisherAdView(activity).apply {
        adUnitId = tag
        setAdSizes(adSize)
        // This class never changes the visibility after this point.
        visibility = View.GONE
        adListener = listener
    }

    /**
     * toInt truncates the size in inches, so 6.9 maps to BANNER, 7.0 through 7.99 map to
     * FULL_BANNER, and 8 or more map to LEADERBOARD.
     */
    private fun findBetterBannerSize(activity: Activity) =
            when (ScreenMetrics.screenSizeInInches(activity).toInt()) {
                in 0..6 -> AdSize.BANNER
                in 7..7 -> AdSize.FULL_BANNER
                else -> AdSize.LEADERBOARD
            }

    /**
     * Forwards the PublisherAdView events to the loader and viewer listeners.
     *
     * Some methods in this listener are implemented only for logging
     */
    private inner class ListenerAdapter : AdListener() {

        override fun onAdLoaded() {
            logger.verbose("onAdLoaded")
            // The requested network and tag are recorded before StandardMediationInfo is reset,
            // and isAdReady is set before the loader is told, so a listener that checks isLoaded
            // sees true.
            requestedNetwork = MediationHelper.getStandardRequestedNetwork(definedNetwork)
            requestedTag = MediationHelper.getStandardRequestedTag(definedTag)
            StandardMediationInfo.reset()
            isAdReady = true
            adLoaderListener?.onNetworkFinishLoadAd(this@AdManagerStandardNetworkAd)
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            logger.verbose("onAdFailedToLoad - [errorCode = $errorCode]")
            isAdReady = false
            adLoaderListener?.onNetworkFailedLoadAd(this@AdManagerStandardNetworkAd, toAdRequestError(errorCode))
        }

        override fun onAdOpened() {
            logger.verbose("onAdOpened")
            adViewerListener?.onNetworkAdOpened(this@AdManagerStandardNetworkAd)
        }

        /**
         * Leaving the app is what this adapter reports to the viewer as a click.
         */
        override fun onAdLeftApplication() {
            logger.verbose("onAdLeftApplication")
            adViewerListener?.onNetworkAdClicked(this@AdManagerStandardNetworkAd)
        }

        override fun onAdClosed() {
            logger.verbose("onAdClosed")
            adViewerListener?.onNetworkAdClosed(this@AdManagerStandardNetworkAd)
        }

        override fun onAdImpression() {
            logger.verbose("onAdImpression")
        }

        override fun onAdClicked() {
            logger.verbose("onAdClicked")
            // An SDK click is passed on to the viewer as opened, not as clicked.
            adViewerListener?.onNetworkAdOpened(this@AdManagerStandardNetworkAd)
        }

        private fun toAdRequestError(errorCode: Int) =
                when (errorCode) {
                    // Every code but NO_FILL, known or not, maps to OTHER with a message.
                    AdRequest.ERROR_CODE_INTERNAL_ERROR -> NetworkAdRequestError(
                            NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                            "Error code internal error")
                    AdRequest.ERROR_CODE_INVALID_REQUEST -> NetworkAdRequestError(
                            NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                            "Error code invalid request")
                    AdRequest.ERROR_CODE_NETWORK_ERROR -> NetworkAdRequestError(
                            NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                            "Error code network error")
                    // NO_FILL keeps its own type and uses the enum name as its message; an unknown
                    // code such as 42 gives "Could not parse errorCode: 42".
                    AdRequest.ERROR_CODE_NO_FILL -> NetworkAdRequestError(
                            NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL,
                            NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL.name)
                    else -> NetworkAdRequestError(
                            NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                            String.format("Could not parse errorCode: %s", errorCode))
                }
    }
}
