/*
 * Shows a Facebook Audience Network banner as a standard network ad, with this object as the
 * view's AdListener. The init block builds an AdView from definedTag, used whole as the placement
 * id, and a banner height chosen from the screen size. loadAd starts a request; onAdLoaded and
 * onError then set isAdReady and report to adLoaderListener, and clicks go to adViewerListener.
 * reset destroys the view and builds a fresh one, which needs loadAd again before it is ready.
 */
package com.lormeren.smartads.adtype.standard.network

import android.app.Activity
import android.graphics.RectF
import android.view.View
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.ScreenMetrics
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

/**
 * Standard Network Ad implementation for Facebook Audience Network SDK
 */
class FANStandardNetworkAd(
        level: Int,
        adUnitId: String,
        viewerListener: NetworkAdViewerListener) :
        AbstractStandardNetworkAd(level,
                adUnitId,
                NetworkModel.AUDIENCE_NETWORK,
                viewerListener),
        AdListener {

    private var isAdReady: Boolean = false
    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue, this)
    private lateinit var adView: AdView

    init {
        logger.verbose("Creating FANStandard")
        // The activity is read twice and either !! throws if AdTypeManager has no instance or
        // activity.
        adView = createAdView(AdTypeManager.instance?.activity!!,
                definedTag,
                findBetterBannerSize(AdTypeManager.instance?.activity!!),
                this
        )
    }

    override val view: View get() = adView

    override val size: RectF get() {
        return RectF(
                adView.left.toFloat(),
                adView.top.toFloat(),
                adView.width.toFloat(),
                adView.height.toFloat()
        )
    }

    override val isInitialized = true

    /**
     * Follows isAdReady, which only onAdLoaded sets to true.
     */
    override val isLoaded get() = isAdReady

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        adView.loadAd()
    }

    /**
     * Left empty, so the view is neither paused nor resumed through this class.
     */
    override fun pause() {
    }

    override fun resume() {
    }

    override fun reset() {
        logger.verbose("reset")
        // The rebuilt view uses the same definedTag and re-measures the screen for its height.
        selfDestroy()
        adView = createAdView(AdTypeManager.instance?.activity!!,
                definedTag,
                findBetterBannerSize(AdTypeManager.instance?.activity!!),
                this
        )
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        // Clearing the listener before destroy stops the old view from calling back into this
        // object.
        adView.setAdListener(null)
        adView.destroy()
        isAdReady = false
    }

    /**
     * [AdListener]
     */
    override fun onAdLoaded(ad: Ad) {
        logger.verbose(LOG_LOADED)
        // Cleared again by an error and by selfDestroy (and so reset), whose view holds no ad.
        isAdReady = true
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    /**
     * [AdListener]
     */
    override fun onError(ad: Ad, adError: AdError) {
        logger.verbose(LOG_FAIL, "FAN banner error [message = ${adError.errorMessage}]")
        isAdReady = false
        adLoaderListener?.onNetworkFailedLoadAd(this,
                toAdRequestError(adError.errorCode, adError.errorMessage)
        )
    }

    /**
     * [AdListener]
     */
    override fun onAdClicked(ad: Ad) {
        logger.verbose(LOG_CLICK)
        // Only the opened event is reported here; no clicked or closed event follows.
        adViewerListener?.onNetworkAdOpened(this)
    }

    /**
     * [AdListener]
     */
    override fun onLoggingImpression(ad: Ad) {
        logger.verbose("onBannerLoggingImpression")
    }

    // region internals

    private fun createAdView(activity: Activity,
                             tag: String,
                             adSize: AdSize,
                             listener: AdListener) =
            AdView(activity, tag, adSize).apply {
                setAdListener(listener)
            }

    private fun findBetterBannerSize(activity: Activity): AdSize {
        val screenSize = ScreenMetrics.screenSizeInInches(activity).toInt()
        // Same truncated-inch rule: a 6.5-inch phone becomes 6 and gets height 50, while a
        // 10.1-inch tablet becomes 10 and gets 90.
        return if (screenSize in 0..7)
            AdSize.BANNER_HEIGHT_50
        else
            AdSize.BANNER_HEIGHT_90
    }

    private fun toAdRequestError(errorCode: Int,
                                 message: String? = null): NetworkAdRequestError {
        // NO_FILL gets a fixed message; any other code becomes OTHER with the SDK text. onError
        // always passes errorMessage, and the null default would print as "Error msg: null".
        return when (errorCode) {
            AdError.NO_FILL_ERROR_CODE ->
                NetworkAdRequestError(
                        NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL,
                        NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL.toString()
                )
            else ->
                NetworkAdRequestError(
                        NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                        "Error msg: $message"
                )
        }
    }

    // endregion

}
