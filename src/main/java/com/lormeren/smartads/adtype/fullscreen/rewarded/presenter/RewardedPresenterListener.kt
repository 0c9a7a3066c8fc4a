package com.lormeren.smartads.adtype.fullscreen.rewarded.presenter

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError

/**
 * Receives what happens to the presented rewarded ad. impressions is the number of rewarded ads
 * this presenter has seen open so far.
 */
interface RewardedPresenterListener {
    fun onAdLeaveApplication(networkAd: NetworkAd, placement: String, impressions: Int)
    fun onAdOpened(networkAd: NetworkAd, placement: String, impressions: Int)
    fun onAdPresentationError(networkAd: NetworkAd, placement: String, error: NetworkAdPresentationError)
    fun onAdPresentationFinished(networkAd: NetworkAd, placement: String, impressions: Int, shouldReward: Boolean)
}
