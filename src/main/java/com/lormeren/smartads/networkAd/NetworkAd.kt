/*
 * Contract for one ad unit that loads and presents an ad, links a requested network and tag to a
 * defined one, and exposes resume, pause, reset and teardown calls.
 */
package com.lormeren.smartads.networkAd

import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel

interface NetworkAd {

    var adLoaderListener: NetworkAdLoaderListener?
    var rewardedType: RewardedTypeModel
    var definedNetwork: NetworkModel
    var requestedNetwork: NetworkModel
    var definedTag: String
    var requestedTag: String
    var level: Int
    val isInitialized: Boolean
    val isLoaded: Boolean

    @Throws(UnsupportedOperationException::class)
    fun loadAd()
    fun presentAd()
    fun resume()
    fun pause()
    fun reset()
    fun selfDestroy()
}
