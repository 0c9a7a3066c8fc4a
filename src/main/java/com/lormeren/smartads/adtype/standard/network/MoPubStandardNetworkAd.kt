/*
 * Adapts a MoPub banner (MoPubView) to the standard network ad contract. loadAd creates a fresh
 * MoPubView with definedTag as its ad unit and this object as its BannerAdListener. MoPub then
 * reports through the banner callbacks, which update isAdReady and pass results to
 * adLoaderListener or adViewerListener. isAdReady is set by a successful load, cleared by a
 * failure or selfDestroy, and is the only input to isLoaded. A loaded banner is attached to a
 * FrameLayout created at construction and returned by view.
 */
package com.lormeren.smartads.adtype.standard.network

import android.app.Activity
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.standard.StandardMediationInfo
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

class MoPubStandardNetworkAd(
        level: Int,
        adUnitId: String,
        viewerListener: NetworkAdViewerListener
) :
        AbstractStandardNetworkAd(level, adUnitId, NetworkModel.MOPUB, viewerListener),
        MoPubView.BannerAdListener {

    override val isInitialized = true

    private var moPubView: MoPubView? = null
    private val logger = NetworkAdLogger(this.javaClass.simpleName, AdTypeModel.STANDARD.logValue, this)
    /**
     * Set in onBannerLoaded before its duplicate check, so a repeated callback still leaves it
     * true.
     */
    private var isAdReady = false

    init {
        logger.verbose("Creating MoPubStandard")
    }

    /**
     * Built once during construction and throws if AdTypeManager has no activity.
     */
    private val parentView: View = createFrameView(AdTypeManager.instance?.activity!!)

    override val view: View
        get() = parentView

    /**
     * adWidth and adHeight fill the right and bottom slots of RectF(left, top, right, bottom). For
     * example, left 0, top 10, width 320 and height 50 give RectF(0, 10, 320, 50).
     */
    override val size: RectF
        get() = moPubView?.run { RectF(left.toFloat(), top.toFloat(), adWidth.toFloat(), adHeight.toFloat()) } ?: RectF()

    override val isLoaded: Boolean get() {
        return isAdReady
    }

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        val activity = AdTypeManager.instance?.activity!!
        moPubView = createAdView(activity, definedTag, this)
        // The failure branch runs only if the safe call yields null, when moPubView is null here
        // or loadAd() returns null.
        moPubView?.loadAd() ?: let {
            adLoaderListener?.onNetworkFailedLoadAd(this, NetworkAdRequestError(
                    NetworkAdRequestErrorType.OTHER, "Could not instantiate MoPubStandard when trying to load"))
        }
    }

    /**
     * The view is hidden and its listener cleared before destroy, so no callback reaches this
     * object afterwards. It is then detached from parentView and isLoaded becomes false.
     */
    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        moPubView?.visibility = View.GONE
        moPubView?.bannerAdListener = null
        moPubView?.destroy()
        (parentView as? ViewGroup)?.removeView(moPubView)
        isAdReady = false
    }

    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
    }

    override fun onBannerLoaded(banner: MoPubView) {
        logger.verbose(LOG_LOADED, "moPubView:${moPubView?.hashCode()}; banner${banner.hashCode()}")
        isAdReady = true

        // A banner already in parentView means a duplicate callback and skips a second loader
        // notification. One under another parent is detached first, because a View may have only
        // one parent.
        banner.parent?.let { parent ->
            val parentViewGroup = parent as ViewGroup
            if (parentViewGroup == parentView) {
                logger.warn(LOG_LOADED, "Banner loaded already added to the view. Duplicated onBannerLoaded. Returning...")
                return
            } else {
                logger.warn(LOG_LOADED, "Banner loaded already has a parent. Removing it... [parent = ${banner.parent}]")
                parentViewGroup.removeView(banner)
            }
        }

        // Always a FrameLayout from createFrameView, and the check smart-casts it for addView.
        if (parentView !is FrameLayout) {
            adLoaderListener?.onNetworkFailedLoadAd(this, NetworkAdRequestError(NetworkAdRequestErrorType.OTHER,
                    "Unexpected behavior of MoPubStandardNetworkAd view."))
        } else {
            parentView.addView(banner)
            // Requested network and tag are recorded before the loader is told the load finished.
            requestedNetwork = MediationHelper.getStandardRequestedNetwork(definedNetwork)
            requestedTag = MediationHelper.getStandardRequestedTag(definedTag)
            StandardMediationInfo.reset()
            adLoaderListener?.onNetworkFinishLoadAd(this)
        }
    }

    override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode) {
        logger.verbose(LOG_FAIL, "[error message = $errorCode]  - moPubView:${moPubView?.hashCode()}; banner${banner.hashCode()}")
        // This destroys the current moPubView field, not necessarily the banner argument.
        moPubView?.destroy()
        isAdReady = false
        adLoaderListener?.onNetworkFailedLoadAd(this, toAdRequestError(errorCode))
    }

    override fun onBannerClicked(banner: MoPubView) {
        logger.verbose(LOG_CLICK)
        // A click is reported to the viewer as the ad being opened.
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onBannerExpanded(banner: MoPubView) {
        // Expand and collapse are only logged and are not passed to any listener.
        logger.verbose(LOG_EXPANDED)
    }

    override fun onBannerCollapsed(banner: MoPubView) {
        logger.verbose(LOG_COLLAPSED)
    }

    private fun createFrameView(activity: Activity): View =
            FrameLayout(activity).apply {
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            }

    /**
     * The ad unit and listener are set before loadAd is called, so the first callback already
     * reaches this object.
     */
    private fun createAdView(activity: Activity, tag: String, listener: MoPubView.BannerAdListener) =
            MoPubView(activity).apply {
                adUnitId = tag
                bannerAdListener = listener
            }

    // Maps MoPub errors to request errors; only NO_FILL gets its own type
    private fun toAdRequestError(errorCode: MoPubErrorCode): NetworkAdRequestError =
            when (errorCode) {
                MoPubErrorCode.NO_FILL -> NetworkAdRequestError(NetworkAdRequestErrorType.NO_FILL, "No Fill")
                else -> NetworkAdRequestError(NetworkAdRequestErrorType.OTHER, errorCode.toString())
            }
}
