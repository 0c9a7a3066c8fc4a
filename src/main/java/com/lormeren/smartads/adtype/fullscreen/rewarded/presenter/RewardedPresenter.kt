package com.lormeren.smartads.adtype.fullscreen.rewarded.presenter

import android.app.Activity
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError

/**
 * Presents one rewarded ad at a time and turns the ad's viewer events into presenter events for
 * its listener. The ads are given this presenter as their viewer listener.
 */
open class RewardedPresenter(
    val activity: Activity?,
    private val listener: RewardedPresenterListener
) : RewardNetworkAdViewerListener {

    /**
     * True from show until the presentation finishes or fails.
     */
    var isPresenting: Boolean = false
        private set

    var presentedAd: NetworkAd? = null
        private set

    private var placement: String? = null

    /**
     * Counts every opened ad over the presenter's life ("ad_impression_count").
     */
    private var impressions: Int = 0

    open fun show(networkAd: NetworkAd, placement: String) {
        // The state is set before presentAd, because an ad may report an error straight away.
        presentedAd = networkAd
        this.placement = placement
        isPresenting = true
        networkAd.presentAd()
    }

    open fun destroy() {
        clearPresentation()
    }

    // region RewardNetworkAdViewerListener

    override fun onNetworkAdOpened(networkAd: NetworkAd) {
        presentation(networkAd)?.let { (ad, placement) ->
            impressions++
            listener.onAdOpened(ad, placement, impressions)
        }
    }

    override fun onNetworkAdClicked(networkAd: NetworkAd) {
        presentation(networkAd)?.let { (ad, placement) ->
            listener.onAdLeaveApplication(ad, placement, impressions)
        }
    }

    /**
     * The ads report a reward instead of the close (the MoPub video and the adapted interstitial
     * both do), so the reward ends the presentation. A close that follows it finds nothing
     * presenting and is ignored.
     */
    override fun onNetworkAdRewarded(networkAd: NetworkAd, rewardName: String?, rewardAmount: Int) {
        finishPresentation(networkAd, true)
    }

    override fun onNetworkAdClosed(networkAd: NetworkAd) {
        finishPresentation(networkAd, false)
    }

    override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {
        presentation(networkAd)?.let { (ad, placement) ->
            clearPresentation()
            listener.onAdPresentationError(ad, placement, error)
        }
    }

    // endregion

    private fun finishPresentation(networkAd: NetworkAd, shouldReward: Boolean) {
        presentation(networkAd)?.let { (ad, placement) ->
            // Cleared before the listener runs, so a presentation started from the listener is
            // not wiped afterwards.
            clearPresentation()
            listener.onAdPresentationFinished(ad, placement, impressions, shouldReward)
        }
    }

    /**
     * The presented ad and its placement, or null when the callback is not about it. The ads call
     * back with themselves, which is the wrapped ad rather than the one given to show (the
     * adapter even reports errors with its inner interstitial), so besides identity the tag and
     * level identify it.
     */
    private fun presentation(networkAd: NetworkAd): Pair<NetworkAd, String>? {
        val ad = presentedAd ?: return null
        val placement = placement ?: return null
        val isSameAd = ad === networkAd ||
                (ad.definedTag == networkAd.definedTag && ad.level == networkAd.level)
        return if (isPresenting && isSameAd) Pair(ad, placement) else null
    }

    private fun clearPresentation() {
        isPresenting = false
        presentedAd = null
        placement = null
    }
}
