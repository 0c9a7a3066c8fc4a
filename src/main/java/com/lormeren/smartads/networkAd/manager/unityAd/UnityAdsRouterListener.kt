/*
 * Receives UnityAdsRouter's load, show, click and finish events for one placement; onAdSkipped
 * does nothing by default, so overriding it is optional.
 */
package com.lormeren.smartads.networkAd.manager.unityAd

internal interface UnityAdsRouterListener {

    fun onAdLoaded()
    fun onAdFailedToLoad(error: UnityAdsRouter.UnityRouterError, message: String)
    fun onAdLeftApplication()
    fun onAdOpened()
    fun onAdClosed()
    fun onAdFailedToPresent(error: UnityAdsRouter.UnityRouterError, message: String)
    fun onAdSkipped() {}
}
