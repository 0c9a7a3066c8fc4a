package com.lormeren.smartads.adloader.policy

/**
 * This SatisfactionPolicy will be met when a Ad of level 0 is reached
 */
class BestAdPolicy : SatisfactoryLevelPolicy(0) {
    /**
     * Met only by ads whose level is 0 or lower, through the inherited level check.
     */
    override fun description(): String? = "Best ad loaded"
}
