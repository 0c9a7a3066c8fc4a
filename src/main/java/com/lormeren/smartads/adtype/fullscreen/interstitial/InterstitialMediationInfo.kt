/*
 * Holds shared mediation details for the last interstitial: the mediation network and the mediated
 * network and tag. All three are written together through setInfo, and the interstitial network
 * ads clear them on each successful load.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial

import com.lormeren.smartads.entity.NetworkModel

object InterstitialMediationInfo {

    var mediatedTag: String? = null
        private set

    var mediationNetwork: NetworkModel? = null
        private set

    var mediatedNetwork: NetworkModel? = null
        private set

    fun setInfo(
            mediationNetwork: NetworkModel? = null,
            mediatedNetwork: NetworkModel? = null,
            mediatedTag: String? = null
    ) {
        this.mediationNetwork = mediationNetwork
        this.mediatedNetwork = mediatedNetwork
        this.mediatedTag = mediatedTag
    }

    /**
     * Calls setInfo with no arguments, so all three values go back to null.
     */
    fun reset() = setInfo()

}
