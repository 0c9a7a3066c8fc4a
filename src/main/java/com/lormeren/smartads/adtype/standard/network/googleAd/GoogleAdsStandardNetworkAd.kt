/*
 * Wraps a Google Mobile Ads AdView as a standard banner ad for the mediation layer. On
 * construction it picks a banner size from the screen diagonal, builds an AdView on the
 * AdTypeManager activity with visibility GONE, and attaches an inner listener adapter. loadAd
 * sends a request built by GoogleAdsNetworkAdUtils. The adapter sets the shared isAdReady flag and
 * forwards load results to adLoaderListener and open, click and close events to adViewerListener.
 * reset destroys the current view and builds a fresh one with the same size and a new adapter.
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
import com.google.android.gms.ads.AdView

abstract class GoogleAdsStandardNetworkAd(
    level: Int,
    adUnitId: String,
    definedNetwork: NetworkModel,
    viewerListener: NetworkAdViewerListener
) : AbstractStandardNetworkAd(level, adUnitId, definedNetwork, viewerListener) {

    override val isInitialized: Boolean
        get() = true

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue, this)
    private var isAdReady = false

    /**
     * Chosen once at construction and reused by reset. Throws NullPointerException if
     * AdTypeManager has no instance or no activity. It must be declared before the init block,
     * which reads it.
     */
    private val adSize = findBetterBannerSize(AdTypeManager.instance?.activity ?: throw NullPointerException())

    override val view: View
        get() = ad

    private var ad: AdView

    /**
     * The position comes from the view's left and top, but the width and height come from the
     * chosen AdSize, not from the measured view.
     */
    override val size: RectF
        get() = RectF(ad.left.toFloat(), ad.top.toFloat(), adSize.width.toFloat(), adSize.height.toFloat())

    /**
     * True only between onAdLoaded and the next failed load, selfDestroy or reset.
     */
    override val isLoaded: Boolean
        get() = isAdReady

    override fun loadAd() {
        logger.verbose("loadAd")
        ad.loadAd(GoogleAdsNetworkAdUtils.createGoogleAdsAdRequest())
    }

    override fun pause() {
        ad.pause()
    }

    override fun resume() {
        ad.resume()
    }

    /**
     * The old view is destroyed before the replacement is created, so only the new AdView and its
     * new adapter can report events afterwards.
     */
    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
        ad = createAd(AdTypeManager.instance?.activity ?: throw NullPointerException(), definedTag, adSize, GoogleStandardAdListenerAdapter())
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        // The listener is detached before destroy so the old adapter cannot change isAdReady or
        // notify listeners after teardown.
        ad.adListener = null
        ad.destroy()
        isAdReady = false
    }

    private fun createAd(activity: Activity, tag: String, adSize: AdSize, listener: AdListener): AdView {
        val ad = AdView(activity)
        ad.adUnitId = tag
        ad.adSize = adSize
        ad.visibility = View.GONE
        ad.adListener = listener
        return ad
    }

    // Picks the banner size from the screen diagonal in inches
    private fun findBetterBannerSize(activity: Activity): AdSize {
        // toInt truncates, so 7.9 inches becomes 7 and gives FULL_BANNER, 6.5 gives BANNER, and
        // 10.1 gives LEADERBOARD. Negative values also fall through to LEADERBOARD.
        val screenSize = ScreenMetrics.screenSizeInInches(activity).toInt()

        return when {
            (0 <= screenSize && screenSize < 7) -> AdSize.BANNER
            (7 <= screenSize && screenSize < 8) -> AdSize.FULL_BANNER
            else -> AdSize.LEADERBOARD
        }
    }

    /**
     * Only NO_FILL keeps its own type. Every other code, known or not, is reported as OTHER with a
     * descriptive message.
     */
    private fun toAdRequestError(errorCode: Int): NetworkAdRequestError {
        return when (errorCode) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> {
                NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, "Error code internal error")
            }
            AdRequest.ERROR_CODE_INVALID_REQUEST -> {
                NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, "Error code invalid request")
            }
            AdRequest.ERROR_CODE_NETWORK_ERROR -> {
                NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, "Error code network error")
            }
            AdRequest.ERROR_CODE_NO_FILL -> {
                NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL, NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL.toString())
            }
            else -> {
                // Unlisted codes are reported as OTHER with the code in the message.
                NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, "Could not parse errorCode: %s".format(errorCode))
            }
        }
    }

    private inner class GoogleStandardAdListenerAdapter : AdListener() {
        override fun onAdLoaded() {
            logger.verbose("onAdLoaded")

            // Mediation bookkeeping is updated before isAdReady is set and the loader is notified,
            // so the listener sees the new requested network and tag.
            requestedNetwork = MediationHelper.getStandardRequestedNetwork(definedNetwork)
            requestedTag = MediationHelper.getStandardRequestedTag(definedTag)
            StandardMediationInfo.reset()

            isAdReady = true
            adLoaderListener?.onNetworkFinishLoadAd(this@GoogleAdsStandardNetworkAd)
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            logger.verbose("onAdFailedToLoad - [errorCode = $errorCode]")
            isAdReady = false
            adLoaderListener?.onNetworkFailedLoadAd(this@GoogleAdsStandardNetworkAd, toAdRequestError(errorCode))
        }

        override fun onAdOpened() {
            logger.verbose("onAdOpened")
            adViewerListener?.onNetworkAdOpened(this@GoogleAdsStandardNetworkAd)
        }

        override fun onAdLeftApplication() {
            logger.verbose("onAdLeftApplication")
            // Leaving the application is what gets reported to the viewer as a click.
            adViewerListener?.onNetworkAdClicked(this@GoogleAdsStandardNetworkAd)
        }

        override fun onAdClosed() {
            logger.verbose("onAdClosed")
            adViewerListener?.onNetworkAdClosed(this@GoogleAdsStandardNetworkAd)
        }

        override fun onAdClicked() {
            logger.verbose("onAdClicked")
            // A click is reported to the viewer as an open, not as a click.
            adViewerListener?.onNetworkAdOpened(this@GoogleAdsStandardNetworkAd)
        }

        override fun onAdImpression() {
            logger.verbose("onAdImpression")
        }
    }

    /**
     * Placed after all property initializers, so logger and adSize are already set when the first
     * AdView is built.
     */
    init {
        logger.verbose("Creating GoogleAdsStandardNetworkAd")
        ad = createAd(AdTypeManager.instance?.activity ?: throw NullPointerException(), definedTag, adSize, GoogleStandardAdListenerAdapter())
    }
}
