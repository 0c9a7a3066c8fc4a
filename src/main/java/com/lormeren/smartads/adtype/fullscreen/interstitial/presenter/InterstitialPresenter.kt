package com.lormeren.smartads.adtype.fullscreen.interstitial.presenter

import android.app.Activity
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

/**
 * Presents one interstitial at a time. The network ads are given this presenter as their viewer
 * listener, so their presentation callbacks arrive here and are passed on with the placement the
 * ad was shown for.
 */
open class InterstitialPresenter(
        protected var activity: Activity?,
        private val listener: InterstitialPresenterListener
) : NetworkAdViewerListener {

    /**
     * True from show() until the ad closes or fails; an opened ad stays presenting until its close
     * arrives.
     */
    var isPresenting: Boolean = false
        private set

    var presentedAd: NetworkAd? = null
        private set

    private var placement: String? = null
    private var impressions = 0

    /**
     * The ad and placement are stored before presentAd, because some networks answer
     * synchronously.
     */
    open fun show(networkAd: NetworkAd, placement: String) {
        presentedAd = networkAd
        this.placement = placement
        isPresenting = true
        networkAd.presentAd()
    }

    open fun destroy() {
        clearPresentation()
        activity = null
    }

    override fun onNetworkAdOpened(networkAd: NetworkAd) {
        impressions++
        listener.onAdOpened(networkAd, placement.orEmpty(), impressions)
    }

    override fun onNetworkAdClicked(networkAd: NetworkAd) {
        listener.onAdLeaveApplication(networkAd, placement.orEmpty(), impressions)
    }

    /**
     * A close with nothing presenting (a late or repeated callback) is ignored, so the listener
     * hears of each presentation's end once.
     */
    override fun onNetworkAdClosed(networkAd: NetworkAd) {
        if (!isPresenting) return
        val placement = this.placement.orEmpty()
        // Cleared before the listener runs, since it may present the next ad right away.
        clearPresentation()
        listener.onAdPresentationFinished(networkAd, placement, impressions)
    }

    override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {
        if (!isPresenting) return
        val placement = this.placement.orEmpty()
        clearPresentation()
        listener.onAdPresentationError(networkAd, placement, error)
    }

    private fun clearPresentation() {
        isPresenting = false
        presentedAd = null
        placement = null
    }
}
