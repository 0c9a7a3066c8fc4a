/*
 * Simulates an interstitial network from a string config, so mediation can run without a real SDK.
 * The constructor parses the config into typed settings once. Each loadAd tears down the previous
 * LormerenTestAdInterstitial and builds a new one from those settings, with this object as its
 * listener. The test ad's callbacks come back through the InterstitialLormerenTestAdListener
 * methods, which report loads and failures to adLoaderListener and presentation events to
 * adViewerListener.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.gazeustestad.sdk.LormerenTestAdInterstitial
import com.lormeren.gazeustestad.sdk.LormerenTestAdInterstitial.InterstitialLormerenTestAdListener
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

/**
 * Interstitial of the simulated LORMEREN_TEST network, driven by the same config keys as
 * LormerenTestStandardNetworkAd. Each load builds a new test ad.
 */
internal class LormerenTestInterstitialNetworkAd(
        level: Int,
        adUnitId: String,
        private val config: Map<String, String>,
        viewerListener: NetworkAdViewerListener
) :
        AbstractInterstitialNetworkAd(level, adUnitId, NetworkModel.LORMEREN_TEST, viewerListener),
        InterstitialLormerenTestAdListener {

    /**
     * No SDK setup is needed, so the ad counts as initialized from construction.
     */
    override val isInitialized = true

    /**
     * Null until the first loadAd; selfDestroy destroys the test ad but leaves this reference in
     * place.
     */
    private var lormerenAd: LormerenTestAdInterstitial? = null
    private val logger = NetworkAdLogger(this.javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)

    /**
     * Each setting is read once, at construction. A missing key takes the default after ?:. For
     * the Boolean settings, "true" in any letter case gives true and any other text gives false. A
     * non-numeric value for a number key throws NumberFormatException from the constructor. For
     * example {"expirationTime": "60"} gives 60, while an empty config gives 1 for loadDelay, 1800
     * for expirationTime and 100 for each probability.
     */
    private val forceCache: Boolean = config["cached"]?.toBoolean() ?: false
    private val loadDelay: Long = config["loadDelay"]?.toLong() ?: 1
    private val expirationTime: Long = config["expirationTime"]?.toLong() ?: 1800
    private val loadSuccessProbability: Int = config["loadSuccessProbability"]?.toInt() ?: 100
    private val loadCallbackShouldBeFired: Boolean = config["loadCallbackShouldBeFired"]?.toBoolean() ?: true
    private val dismissCallbackProbability: Int = config["dismissCallbackProbability"]?.toInt() ?: 100
    private val presentationSuccessProbability: Int = config["presentationSuccessProbability"]?.toInt() ?: 100
    private val presentationCallbackShouldBeFired: Boolean =
            config["presentationCallbackShouldBeFired"]?.toBoolean() ?: true
    private val skipLoad = config["skipLoad"]?.toInt() ?: 0

    init {
        logger.verbose("Creating LormerenInterstitial")
    }

    /**
     * Loaded means a test ad exists, reports itself loaded and has not expired; after selfDestroy
     * the answer comes from the destroyed ad.
     */
    override val isLoaded: Boolean get() {
        return (lormerenAd != null && lormerenAd!!.isLoaded && !lormerenAd!!.isExpired)
    }

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        // Throws NullPointerException when AdTypeManager has no instance or no activity, before
        // the old ad is touched.
        val activity = AdTypeManager.instance?.activity!!
        // The previous test ad is dropped first so its late callbacks cannot reach this object.
        selfDestroy()
        // Every parsed setting goes to the test ad's constructor in this fixed order, with
        // definedTag as its tag and this object as its listener.
        lormerenAd = LormerenTestAdInterstitial(activity, definedTag, loadDelay, expirationTime, dismissCallbackProbability,
                loadSuccessProbability, loadCallbackShouldBeFired, presentationSuccessProbability,
                presentationCallbackShouldBeFired, skipLoad, forceCache, this)
        lormerenAd?.load() ?: let {
            adLoaderListener?.onNetworkFailedLoadAd(this, NetworkAdRequestError(
                    NetworkAdRequestErrorType.OTHER, "Could not instantiate LormerenInterstitial when trying to load"))
        }
    }

    /**
     * The test ad answers onAdFailedToPresent itself when it is not loaded; without one at all the
     * viewer is told here.
     */
    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        lormerenAd?.show() ?: onAdFailedToPresent()
    }

    /**
     * The listener is detached before destroy, so no callback from the discarded ad comes back
     * here.
     */
    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        lormerenAd?.setListener(null)
        lormerenAd?.destroy()
    }

    /**
     * Reset does nothing beyond selfDestroy; the following loadAd creates the replacement ad.
     */
    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
    }

    override fun onAdLoaded() {
        logger.verbose(LOG_LOADED)
        // Records the network that MediationHelper reports as requested for definedNetwork, then
        // clears InterstitialMediationInfo, both before the loader hears of the load.
        requestedNetwork = MediationHelper.getInterstitialRequestedNetwork(definedNetwork)
        InterstitialMediationInfo.reset()
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        logger.verbose(LOG_FAIL, "Load error [code = $errorCode]")
        // The failed test ad is destroyed before the loader is told; lormerenAd still refers to it
        // until the next loadAd replaces it.
        lormerenAd?.destroy()
        adLoaderListener?.onNetworkFailedLoadAd(this, NetworkAdRequestError(
                NetworkAdRequestErrorType.OTHER, "Lormeren Interstitial Ad Error: $errorCode"))
    }

    override fun onAdClicked() {
        logger.verbose(LOG_CLICK)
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

    override fun onAdFailedToPresent() {
        logger.error(LOG_FAIL, "Presentation error")
        // AD_ERROR tells the viewer that the ad failed while showing; InterstitialPresenter
        // ignores this when it is not presenting.
        adViewerListener?.onNetworkAdError(this, NetworkAdPresentationError(
                AD_ERROR, "Lormeren test ad presentation error"))
    }
}
