/*
 * Shows an AppLovin banner as a standard network ad, and acts as its own load, display and click
 * listener. The init block reads a zone from the query string held in definedTag and builds the
 * view. loadAd asks that view for its next ad; the SDK callbacks then set isAdReady and report to
 * adLoaderListener, while clicks go to adViewerListener. reset destroys the view and builds a new
 * one with the same zone, and selfDestroy detaches all three listeners before destroying.
 */
package com.lormeren.smartads.adtype.standard.network

import android.app.Activity
import android.graphics.RectF
import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinErrorCodes
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.ScreenMetrics
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import java.io.UnsupportedEncodingException

/**
 * Standard Network Ad implementation for AppLovin SDK
 */
class AppLovinStandardNetworkAd(
        level: Int,
        adUnitId: String,
        viewerListener: NetworkAdViewerListener) :
        AbstractStandardNetworkAd(level,
                adUnitId,
                NetworkModel.APPLOVIN,
                viewerListener),
        AppLovinAdLoadListener,
        AppLovinAdDisplayListener,
        AppLovinAdClickListener {

    /**
     * Stays null when decoding throws or the query has no zone key; createAd then builds a view
     * without a zone.
     */
    private var zoneId: String? = null
    private var isAdReady: Boolean = false
    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue, this)
    private lateinit var adView: AppLovinAdView

    init {
        logger.verbose("Creating AppLovinStandard")
        try {
            zoneId = URLHelper.decodeQueryString(definedTag)["zone"]
        } catch (e: UnsupportedEncodingException) {
            logger.error("Could not decode 'zone' correctly: $definedTag")
        }

        // If AdTypeManager.instance is null, the safe call yields null and !! throws, as it does
        // for a null activity, so construction needs a live activity.
        adView = createAd(
                zoneId,
                AdTypeManager.instance?.activity!!,
                this,
                this,
                this
        )
    }

    override val view: View get() = adView

    /**
     * RectF's right and bottom slots receive the view's width and height; a 320x50 view at (0,
     * 100) gives RectF(0, 100, 320, 50).
     */
    override val size: RectF get() {
        return RectF(
                adView.left.toFloat(),
                adView.top.toFloat(),
                adView.width.toFloat(),
                adView.height.toFloat()
        )
    }

    /**
     * Reported as true from construction, since init has already built the view.
     */
    override val isInitialized = true

    override val isLoaded get() = isAdReady

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        // The result arrives later through adReceived or failedToReceiveAd.
        adView.loadNextAd()
    }

    override fun pause() {
        adView.pause()
    }

    override fun resume() {
        adView.resume()
    }

    override fun reset() {
        logger.verbose("reset")
        // The new view reuses the zoneId parsed once in init, and it holds no ad until loadAd is
        // called again.
        selfDestroy()
        adView = createAd(
                zoneId,
                AdTypeManager.instance?.activity!!,
                this,
                this,
                this
        )
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        // With the listeners detached first, the old view can no longer call back into this object
        // after destroy.
        adView.setAdClickListener(null)
        adView.setAdDisplayListener(null)
        adView.setAdLoadListener(null)
        adView.destroy()
        isAdReady = false
    }

    /**
     * [AppLovinAdLoadListener]
     */
    override fun adReceived(appLovinAd: AppLovinAd) {
        logger.verbose(LOG_LOADED)
        // Cleared again by a failed load and by selfDestroy (and so reset), whose view holds no ad.
        isAdReady = true
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    /**
     * [AppLovinAdLoadListener]
     */
    override fun failedToReceiveAd(errorCode: Int) {
        logger.verbose(LOG_FAIL, "Load error [errorCode = $errorCode]")
        isAdReady = false
        adLoaderListener?.onNetworkFailedLoadAd(this, toAdRequestError(errorCode))
    }

    /**
     * [AppLovinAdDisplayListener]
     */
    override fun adDisplayed(ad: AppLovinAd) {
        logger.verbose("onBannerDisplayed")
    }

    /**
     * [AppLovinAdDisplayListener]
     */
    override fun adHidden(ad: AppLovinAd) {
        logger.verbose("onBannerHidden")
    }

    /**
     * [AppLovinAdClickListener]
     */
    override fun adClicked(appLovinAd: AppLovinAd) {
        // A single click reports opened, clicked and then closed to the viewer listener, in that
        // order.
        logger.verbose(LOG_CLICK)
        adViewerListener?.onNetworkAdOpened(this)
        adViewerListener?.onNetworkAdClicked(this)
        adViewerListener?.onNetworkAdClosed(this)
    }

    // region internals

    private fun createAd(zoneId: String?,
                         activity: Activity,
                         loadListener: AppLovinAdLoadListener,
                         displayListener: AppLovinAdDisplayListener,
                         clickListener: AppLovinAdClickListener
    ): AppLovinAdView {
        val adSize = findBetterAdSize(activity)
        val adView: AppLovinAdView = if (zoneId != null)
            AppLovinAdView(adSize, zoneId, activity)
        else
            AppLovinAdView(adSize, activity)

        adView.apply {
            setAdLoadListener(loadListener)
            setAdDisplayListener(displayListener)
            setAdClickListener(clickListener)
        }
        return adView
    }

    private fun findBetterAdSize(activity: Activity): AppLovinAdSize {
        // The diagonal is truncated to whole inches: 7.9 becomes 7 and gets BANNER, while 8.2
        // becomes 8 and gets LEADER.
        val screenSize = ScreenMetrics.screenSizeInInches(activity).toInt()
        return if (screenSize in 0..7)
            AppLovinAdSize.BANNER
        else
            AppLovinAdSize.LEADER
    }

    private fun toAdRequestError(errorCode: Int): NetworkAdRequestError {
        // Only NO_FILL gets its own type; every other code becomes OTHER with the raw number in
        // the message, so a code of 5 gives "Error code: 5".
        return when (errorCode) {
            AppLovinErrorCodes.NO_FILL ->
                NetworkAdRequestError(
                        NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL,
                        NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL.toString()
                )
            else ->
                NetworkAdRequestError(
                        NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                        "Error code: $errorCode"
                )
        }
    }

    // endregion

}
