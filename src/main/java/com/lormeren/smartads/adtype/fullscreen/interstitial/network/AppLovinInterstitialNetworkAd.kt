/*
 * Wraps the AppLovin SDK as a NetworkAd, with this instance acting as the SDK's load, display,
 * click and video listener and forwarding those events to the loader and viewer listeners. loadAd
 * asks the ad service for the next ad, targeting a zone when the tag carries one. adReceived keeps
 * the ad in currentAd, presentAd renders it through the interstitial dialog, and adDisplayed
 * clears it, so each loaded ad is shown at most once. Construction needs AdTypeManager to hold an
 * activity, or it throws.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import android.content.Context

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.adview.AppLovinInterstitialAdDialog
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinErrorCodes
import com.applovin.sdk.AppLovinSdk
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_EXPIRED
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType.OTHER
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

import java.io.UnsupportedEncodingException

internal class AppLovinInterstitialNetworkAd(level: Int,
                                             adUnitId: String,
                                             viewerListener: NetworkAdViewerListener) :
        AbstractInterstitialNetworkAd(level, adUnitId, NetworkModel.APPLOVIN, viewerListener),
        AppLovinAdClickListener,
        AppLovinAdDisplayListener,
        AppLovinAdLoadListener,
        AppLovinAdVideoPlaybackListener {

    override val isInitialized get() = true

    override val isLoaded get() = currentAd != null

    private val logger = NetworkAdLogger(javaClass.simpleName,
            AdTypeModel.INTERSTITIAL.logValue, this)

    /**
     * Throws NullPointerException at construction when AdTypeManager has no instance or no
     * activity. The SDK instance is fetched once and then used both for loading and for every
     * dialog this object creates.
     */
    private val appLovinSDK = AppLovinSdk.getInstance(AdTypeManager.instance?.activity
            ?: throw NullPointerException())

    /**
     * Set by adReceived and cleared by adDisplayed. isLoaded and presentAd both depend on it.
     */
    private var currentAd: AppLovinAd? = null

    private var interstitialAdDialog: AppLovinInterstitialAdDialog

    private var zoneId: String? = null

    init {
        logger.verbose("Creating AppLovinInterstitial")
        try {
            // The tag is read as a query string. When decoding throws, zoneId keeps its null and
            // loadAd falls back to the untargeted request.
            this.zoneId = URLHelper.decodeQueryString(definedTag)["zone"]
        } catch(e: UnsupportedEncodingException) {
            logger.error("Could not decode 'zone' correctly: $definedTag")
        }

        val currentActivity = AdTypeManager.instance?.activity
                ?: throw NullPointerException()
        interstitialAdDialog = createAd(currentActivity)
    }

    override fun loadAd() {
        val zone = zoneId
        logger.verbose(LOG_LOAD)
        // A null zone requests any interstitial-sized ad; otherwise the request is tied to that
        // zone. In both cases this object receives the adReceived or failedToReceiveAd callback.
        when(zone) {
            null -> appLovinSDK.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, this)
            else -> appLovinSDK.adService.loadNextAdForZoneId(zone, this)
        }
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        currentAd?.let {
            interstitialAdDialog.showAndRender(it)
        } ?: run {
            logger.verbose("AppLovin currentAd is null")
            adViewerListener?.onNetworkAdError(this,
                    NetworkAdPresentationError(AD_EXPIRED, "AppLovin currentAd is null"))
        }
    }

    /**
     * Detaches the listeners from the old dialog, then builds a fresh dialog for the current
     * activity. currentAd is left as it is, so an ad that has already loaded can still be shown on
     * the new dialog.
     */
    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
        AdTypeManager.instance?.activity?.let {
            interstitialAdDialog = createAd(it)
        }
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        interstitialAdDialog.setAdClickListener(null)
        interstitialAdDialog.setAdDisplayListener(null)
        interstitialAdDialog.setAdLoadListener(null)
    }

    override fun adClicked(appLovinAd: AppLovinAd?) {
        logger.verbose(LOG_CLICK)
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun adHidden(appLovinAd: AppLovinAd?) {
        logger.verbose(LOG_CLOSE)
        adViewerListener?.onNetworkAdClosed(this)
    }

    override fun adDisplayed(appLovinAd: AppLovinAd?) {
        logger.verbose(LOG_SHOWN)
        // Clearing here makes isLoaded false as soon as the ad is on screen, so the next presentAd
        // needs a new load first.
        currentAd = null
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun adReceived(appLovinAd: AppLovinAd?) {
        logger.verbose(LOG_LOADED)
        currentAd = appLovinAd
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    /**
     * The raw SDK code is logged and then mapped by toAdRequestError before the loader listener
     * sees it.
     */
    override fun failedToReceiveAd(errorCode: Int) {
        logger.verbose(LOG_FAIL, "Load error [code = $errorCode]")
        adLoaderListener?.onNetworkFailedLoadAd(this, toAdRequestError(errorCode))
    }

    override fun videoPlaybackEnded(ad: AppLovinAd?, percentViewed: Double, fullyWatched: Boolean) {
        logger.verbose("Video Ended")
    }

    override fun videoPlaybackBegan(ad: AppLovinAd?) {
        logger.verbose("Video Started")
    }

    /**
     * Registers this object for display, click and video events. Load events reach it through the
     * ad service calls in loadAd, not through the dialog.
     */
    private fun createAd(context: Context): AppLovinInterstitialAdDialog {
        val dialog = AppLovinInterstitialAd.create(appLovinSDK, context)
        dialog.setAdDisplayListener(this)
        dialog.setAdClickListener(this)
        dialog.setAdVideoPlaybackListener(this)
        return dialog
    }

    private fun toAdRequestError(errorCode: Int): NetworkAdRequestError = when(errorCode) {
        // Any code but NO_FILL becomes OTHER, with the code in the message.
        AppLovinErrorCodes.NO_FILL -> NetworkAdRequestError(NO_FILL, NO_FILL.name)
        else -> NetworkAdRequestError(OTHER, "Error code: $errorCode")
    }
}
