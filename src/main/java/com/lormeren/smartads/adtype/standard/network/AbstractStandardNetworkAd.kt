/*
 * Holds the state that standard network ads share: level, network and tag pairs, loader and viewer
 * listeners, and rewarded type. It also defines log labels and gives no-op pause, resume and
 * presentAd that subclasses may override. Subclasses supply the view, size, loading and teardown.
 */
package com.lormeren.smartads.adtype.standard.network

import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.StandardNetworkAd

/**
 * Base logic behaviour for Standard Network Ad
 */
abstract class AbstractStandardNetworkAd(
        level: Int,
        adUnitId: String,
        definedNetwork: NetworkModel,
        var adViewerListener: NetworkAdViewerListener?
) : StandardNetworkAd {

    override var level: Int = level
    override var adLoaderListener: NetworkAdLoaderListener? = null
    override var definedNetwork = definedNetwork
    /**
     * The requested network and tag start equal to the defined ones; both are var, so other code
     * can change them later.
     */
    override var requestedNetwork = definedNetwork
    override var definedTag = adUnitId
    override var requestedTag = adUnitId
    override var rewardedType = RewardedTypeModel.UNKNOWN

    /**
     * Labels passed to the subclasses' loggers for the matching load and banner events.
     */
    val LOG_LOAD = "LoadAd"
    val LOG_LOADED = "onBannerLoaded"
    val LOG_CLICK = "onBannerClicked"
    val LOG_EXPANDED = "onBannerExpanded"
    val LOG_COLLAPSED = "onBannerCollapsed"
    val LOG_FAIL = "onBannerFailed"

    override fun pause() {}

    override fun resume() {}

    override fun presentAd() {}
}
