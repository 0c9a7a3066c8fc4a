package com.lormeren.smartads.log

import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Logger of the library's own classes (controllers, loaders, interceptors, routers).
 */
interface SmartAdsLogger {
    fun verbose(message: String)
    fun debug(message: String)

    /**
     * Logs the message followed by the network, level and tag of the ad.
     */
    fun debug(message: String, networkAd: NetworkAd?)
    fun error(message: String)
}
