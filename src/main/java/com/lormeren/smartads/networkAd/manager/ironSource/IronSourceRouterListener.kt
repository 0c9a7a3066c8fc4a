package com.lormeren.smartads.networkAd.manager.ironSource

import com.lormeren.smartads.networkAd.NetworkAdRequestError

/**
 * A listener registered with IronSourceRouter for one instance id. The router tells the two kinds
 * apart by their subtype.
 */
interface IronSourceRouterListener {

    interface InterstitialListener : IronSourceRouterListener {
        fun onAdLoaded()
        fun onAdFailedToLoad(error: NetworkAdRequestError)
        fun onAdOpened()
        fun onAdClosed()
        fun onAdShowFailed(errorMessage: String)
        fun onAdLeftApplication()
    }

    interface RewardedListener : IronSourceRouterListener {
        fun onAdLoaded()
        fun onAdFailedToLoad(error: NetworkAdRequestError)
        fun onAdOpened()
        fun onAdClosed()
        fun onAdShowFailed(errorMessage: String)
        fun onAdRewarded()
        fun onAdLeftApplication()
    }
}
