/*
 * Holds the NetworkAd state that rewarded ads share: level, loader listener, defined and requested
 * network, defined and requested tag, and the rewarded type. The requested values start equal to
 * the defined ones, and a subclass may change them later.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener

/**
 * Base class for a rewarded Network Ad.
 */
abstract class AbstractRewardedVideoNetworkAd(
    level: Int,
    adUnitId: String,
    definedNetwork: NetworkModel,
    protected var adViewerListener: RewardNetworkAdViewerListener?
) : NetworkAd {

    override var level = level
    /**
     * Starts as null and is assigned by whoever drives loading; a subclass may refuse to load
     * while it is still null.
     */
    override var adLoaderListener: NetworkAdLoaderListener? = null
    override var definedNetwork = definedNetwork
    /**
     * Kept apart from definedNetwork so that it can be replaced after a load while the defined
     * network stays fixed.
     */
    override var requestedNetwork = definedNetwork
    override var definedTag = adUnitId
    override var requestedTag = adUnitId
    override var rewardedType = RewardedTypeModel.REWARDED_VIDEO

}
