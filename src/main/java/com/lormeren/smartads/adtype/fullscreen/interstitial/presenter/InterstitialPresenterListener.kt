package com.lormeren.smartads.adtype.fullscreen.interstitial.presenter

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError

/**
 * Receives the outcome of an interstitial presentation. impressions is the number of ads this
 * presenter has opened so far, the current one included.
 */
interface InterstitialPresenterListener {
    fun onAdOpened(networkAd: NetworkAd, placement: String, impressions: Int)
    fun onAdLeaveApplication(networkAd: NetworkAd, placement: String, impressions: Int)
    fun onAdPresentationError(networkAd: NetworkAd, placement: String, error: NetworkAdPresentationError)
    fun onAdPresentationFinished(networkAd: NetworkAd, placement: String, impressions: Int)
}
