package com.lormeren.smartads.adloader

import com.lormeren.smartads.networkAd.NetworkAd

interface AdLoaderListener {
    fun onAdLoaded(networkAd: NetworkAd, loadMethod: LoadMethod)
    fun onFailedToLoadAllTags()

    /**
     * REQUEST: the ad was loaded by a request. LOOP_CACHE: the ad the waterfall reached was already
     * loaded. PRE_LOOP_CACHE: the cache search before the waterfall found a loaded ad.
     */
    enum class LoadMethod {
        REQUEST,
        LOOP_CACHE,
        PRE_LOOP_CACHE
    }
}
