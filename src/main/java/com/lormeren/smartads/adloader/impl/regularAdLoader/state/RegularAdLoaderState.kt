package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.networkAd.NetworkAd

/**
 * One state of [com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader]: the loader
 * hands every call and every ad callback to its current state.
 */
interface RegularAdLoaderState {
    val name: String

    fun fetchAd()
    fun resume()
    fun pause()
    fun onAdReceived(networkAd: NetworkAd)
    fun onAdReceivedFromCache(networkAd: NetworkAd, fromLoop: Boolean)
    fun onAdFailedToLoad(networkAd: NetworkAd, errorMessage: String)
    fun onRetryTimerFinished()
    fun reset()
    fun destroy()
}
