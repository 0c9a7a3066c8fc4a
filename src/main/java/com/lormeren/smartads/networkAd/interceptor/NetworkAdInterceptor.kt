package com.lormeren.smartads.networkAd.interceptor

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener

/**
 * Watches the requests, load results and presentations of the network ads it is attached to
 * (through InterceptableNetworkAd), and may veto a request.
 */
interface NetworkAdInterceptor : NetworkAdLoaderListener {

    /**
     * Asked before every request; false makes the ad fail without loading.
     */
    fun canRequestAd(networkAd: NetworkAd): Boolean

    fun request(networkAd: NetworkAd)

    fun present(networkAd: NetworkAd)

    /**
     * The ad was reset or destroyed.
     */
    fun destroy(networkAd: NetworkAd)

    /**
     * Releases the interceptor itself (timers and so on).
     */
    fun selfDestroy()
}
