package com.lormeren.smartads.adtype.fullscreen.rewarded.presenter

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

/**
 * Viewer listener of the rewarded ads. The rewarded ads report the reward in place of the close:
 * a presentation ends either with onNetworkAdRewarded or with onNetworkAdClosed.
 */
interface RewardNetworkAdViewerListener : NetworkAdViewerListener {
    fun onNetworkAdRewarded(networkAd: NetworkAd, rewardName: String?, rewardAmount: Int)
}
