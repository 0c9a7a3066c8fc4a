package com.lormeren.smartads.adloader.policy

import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Tells whether a loaded ad is good enough to stop looking for a better one.
 */
interface SatisfactionPolicy {
    fun isMet(networkAd: NetworkAd): Boolean
    fun description(): String?
}
