package com.lormeren.smartads.adloader.policy

import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * This SatisfactionPolicy will be met when a Ad of one of the defined [NetworkModel] is loaded
 */
class NetworkProviderPolicy(private val networks: List<NetworkModel>) : SatisfactionPolicy {
    /**
     * Matches by NetworkModel equality, so an empty list means this policy is never met.
     */
    override fun isMet(networkAd: NetworkAd) = networks.contains(networkAd.definedNetwork)
    override fun description(): String? = "Ad network listed in: $networks"
}
