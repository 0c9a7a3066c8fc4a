/*
 * Callbacks a presented ad reports to its viewer: opened, clicked, closed, or failed with an
 * error.
 */
package com.lormeren.smartads.networkAd

interface NetworkAdViewerListener {
    fun onNetworkAdOpened(networkAd: NetworkAd)
    fun onNetworkAdClicked(networkAd: NetworkAd)
    fun onNetworkAdClosed(networkAd: NetworkAd)
    fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError)
}
