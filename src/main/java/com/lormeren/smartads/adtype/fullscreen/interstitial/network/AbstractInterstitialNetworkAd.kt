/*
 * Holds the state that every network-specific interstitial ad shares: the tier level, the network
 * and tag both as defined and as requested, the viewer and loader listeners, and the log labels
 * that subclasses pass to their logger. Subclasses supply loading, presenting and teardown. Pause
 * and resume do nothing here.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

abstract class AbstractInterstitialNetworkAd(
    override var level: Int,
    adUnitId: String,
    definedNetwork: NetworkModel,
    var adViewerListener: NetworkAdViewerListener?
) : NetworkAd {
    override var definedNetwork: NetworkModel = definedNetwork
    /**
     * The requested network and tag start equal to the defined ones. Because they are vars, they
     * can be changed later without altering the defined values.
     */
    override var requestedNetwork: NetworkModel = definedNetwork
    override var definedTag: String = adUnitId
    override var requestedTag: String = adUnitId
    override var rewardedType: RewardedTypeModel = RewardedTypeModel.UNKNOWN
    override var adLoaderListener: NetworkAdLoaderListener? = null

    val LOG_LOAD = "LoadAd"
    val LOG_PRESENT = "PresentAd"

    val LOG_LOADED = "onInterstitialLoaded"
    val LOG_SHOWN = "onInterstitialShown"
    val LOG_CLICK = "onInterstitialClicked"
    val LOG_LEAVE_APPLICATION = "onInterstitialLeftApplication"
    val LOG_CLOSE = "onInterstitialDismissed"
    val LOG_FAIL = "onInterstitialFailed"
    val LOG_EXPIRED = "onInterstitialExpired"
    override fun pause() {}

    override fun resume() {}
}
