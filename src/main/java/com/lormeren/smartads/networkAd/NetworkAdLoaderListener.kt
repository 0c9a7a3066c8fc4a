package com.lormeren.smartads.networkAd

/**
 * Receives the outcome of NetworkAd.loadAd: exactly one of the two calls per request.
 */
interface NetworkAdLoaderListener {
    fun onNetworkFinishLoadAd(networkAd: NetworkAd)
    fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError)
}
