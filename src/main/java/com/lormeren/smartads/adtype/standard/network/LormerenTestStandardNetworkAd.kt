/*
 * Wraps a simulated banner from the test SDK as a standard network ad, with every SDK behavior
 * knob read from a string config map. loadAd builds a new LormerenTestAdStandard from those knobs,
 * with this object as its listener, and calls load. The SDK then answers through the listener
 * callbacks, which pass results to adLoaderListener or adViewerListener. A loaded banner goes into
 * a FrameLayout that is built at construction and returned by view. Construction throws if
 * AdTypeManager has no activity.
 */
package com.lormeren.smartads.adtype.standard.network

import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.lormeren.gazeustestad.sdk.LormerenTestAdStandard
import com.lormeren.gazeustestad.sdk.LormerenTestAdStandard.StandardLormerenTestAdListener
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.standard.StandardMediationInfo
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

class LormerenTestStandardNetworkAd(
        level: Int,
        adUnitId: String,
        private val config: Map<String, String>,
        viewerListener: NetworkAdViewerListener
) :
        AbstractStandardNetworkAd(level, adUnitId, NetworkModel.LORMEREN_TEST, viewerListener),
        StandardLormerenTestAdListener {

    override val isInitialized = true

    /**
     * Replaced by a new SDK instance on each loadAd and null before the first load.
     */
    private var lormerenAd: LormerenTestAdStandard? = null
    private val logger = NetworkAdLogger(this.javaClass.simpleName, AdTypeModel.STANDARD.logValue, this)

    /**
     * Each knob falls back to its default when its key is absent. toBoolean gives false for any
     * text other than "true" in any case, while an unparsable number makes toLong or toInt throw
     * NumberFormatException during construction.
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

    /**
     * Initializers run in declaration order, so logger is ready here and adParentView below is
     * created after this log.
     */
    init {
        logger.verbose("Creating LormerenStandard")
    }

    /**
     * Created once per instance, so banners from every load share this container.
     */
    private val adParentView: View = getAdView()

    override val view: View
        get() = adParentView

    /**
     * Always an empty, all-zero rectangle rather than the banner bounds.
     */
    override val size: RectF
        get() = RectF()

    private fun getAdView(): View =
            FrameLayout(AdTypeManager.instance?.activity!!).apply {
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            }

    /**
     * All three conditions must hold, so a loaded ad whose expiration time has passed reports
     * false.
     */
    override val isLoaded: Boolean get() {
        return (lormerenAd != null && lormerenAd!!.isLoaded && !lormerenAd!!.isExpired)
    }

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        val activity = AdTypeManager.instance?.activity!!
        lormerenAd = LormerenTestAdStandard(activity, definedTag, loadDelay, expirationTime, dismissCallbackProbability, loadSuccessProbability,
                loadCallbackShouldBeFired, presentationSuccessProbability, presentationCallbackShouldBeFired, skipLoad, forceCache, this)
        // The failure branch runs when the safe call yields null, that is when lormerenAd is null
        // here or load() itself returns null.
        lormerenAd?.load() ?: let {
            adLoaderListener?.onNetworkFailedLoadAd(this, NetworkAdRequestError(
                    NetworkAdRequestErrorType.OTHER, "Could not instantiate LormerenStandard when trying to load"))
        }
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        // The listener is cleared before destroy so later SDK callbacks no longer reach this
        // object.
        lormerenAd?.setListener(null)
        lormerenAd?.destroy()
    }

    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
    }

    /**
     * A View may have only one parent. A banner already in adParentView is treated as a duplicate
     * callback and returns without notifying the loader, while a banner under another parent is
     * first detached so addView does not throw.
     */
    override fun onAdLoaded(banner: View) {
        banner.parent?.let { parent ->
            val parentViewGroup = parent as ViewGroup
            if (parentViewGroup == adParentView) {
                logger.warn(LOG_LOADED, "Banner loaded already added to the parentView. Duplicated onBannerLoaded. " +
                        "Returning...")
                return
            } else {
                logger.warn(LOG_LOADED, "Banner loaded already has a parent. Removing it... [parent = ${banner.parent}]")
                parentViewGroup.removeView(banner)
            }
        }

        // adParentView always comes from getAdView, so the else branch is the one taken. The check
        // also smart-casts it to FrameLayout so that addView is available.
        if (adParentView !is FrameLayout) {
            adLoaderListener?.onNetworkFailedLoadAd(this, NetworkAdRequestError(NetworkAdRequestErrorType.OTHER,
                    "Unexpected behavior of MoPubStandardNetworkAd parentView."))
        } else {
            adParentView.addView(banner)
            // Mediation state is updated before onNetworkFinishLoadAd so that the listener sees
            // the requested network and the reset StandardMediationInfo.
            requestedNetwork = MediationHelper.getStandardRequestedNetwork(definedNetwork)
            StandardMediationInfo.reset()
            adLoaderListener?.onNetworkFinishLoadAd(this)
        }
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        logger.verbose(LOG_FAIL, "Load error [code = $errorCode]")
        // The SDK object is destroyed before the failure is reported, and the numeric code is
        // carried only in the message.
        lormerenAd?.destroy()
        adLoaderListener?.onNetworkFailedLoadAd(this, NetworkAdRequestError(
                NetworkAdRequestErrorType.OTHER, "Lormeren Standard Ad Error: $errorCode"))
    }

    override fun onAdClicked() {
        logger.verbose(LOG_CLICK)
        // A click is reported to the viewer as the ad being opened.
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onAdOpened() {
        // Only logged, since opens are reported from onAdClicked.
        logger.verbose("onBannerOpened")
    }

    override fun onAdClosed() {
        logger.verbose("onBannerClosed")
        adViewerListener?.onNetworkAdClosed(this)
    }

    override fun onAdFailedToPresent() {
        logger.error(LOG_FAIL, "Presentation error")
        adViewerListener?.onNetworkAdError(this, NetworkAdPresentationError(
                AD_ERROR, "Lormeren test ad presentation error"))
    }

    fun getConfig() = config
}
