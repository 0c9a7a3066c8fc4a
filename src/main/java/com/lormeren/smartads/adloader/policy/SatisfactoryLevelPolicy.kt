package com.lormeren.smartads.adloader.policy

import com.lormeren.smartads.networkAd.NetworkAd

/**
 * This SatisfactionPolicy will be met when a Ad of a level equal or lower to the defined one is loaded
 * @param level: Ad level to be satisfied
 */
open class SatisfactoryLevelPolicy(private val level: Int) : SatisfactionPolicy {
    /**
     * A lower level is a better ad. With level 2, ads of level 0, 1 and 2 all meet it.
     */
    override fun isMet(networkAd: NetworkAd) = networkAd.level <= level
    override fun description(): String? = "Satisfactory Ad loaded (level loaded is equal or better than $level)"
}
