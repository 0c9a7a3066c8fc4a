package com.lormeren.smartads.helper

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedMediationInfo
import com.lormeren.smartads.adtype.standard.StandardMediationInfo
import com.lormeren.smartads.entity.NetworkModel

/**
 * Helper object for resolving the network and tag used when dealing with ad mediation
 */
object MediationHelper {

    /**
     * All mediation warnings are logged under the "SmartAds" tag with this object's simple name.
     */
    private val logger = Logger.getLogger("SmartAds", MediationHelper::class.java.simpleName)

    /**
     * Returns the network that should be used for an interstitial request.
     *
     * @param definedNetwork The defined network
     * @return Uses the mediation network for the request if available and valid, defaults to defined network otherwise
     */
    fun getInterstitialRequestedNetwork(definedNetwork: NetworkModel): NetworkModel {
        // The shared value is read once into a local, so the check and the return use the same
        // value.
        var mediatedNetwork = InterstitialMediationInfo.mediatedNetwork
        if (mediatedNetwork != null) {
            // The mediated network is accepted only when the defined network is the same instance
            // as the configured mediation network. Any other defined network is logged and used as
            // is.
            mediatedNetwork = if (definedNetwork === InterstitialMediationInfo.mediationNetwork) mediatedNetwork else {
                logError("InterstitialMediationInfo", mediatedNetwork, definedNetwork);
                definedNetwork
            }
            return mediatedNetwork
        }
        return definedNetwork
    }

    /**
     * Returns the tag that should be used for an interstitial request.
     *
     * @param definedTag The defined tag
     * @return The mediation tag if available, defaults to defined tag otherwise
     */
    fun getInterstitialRequestedTag(definedTag: String): String {
        // The tag override does not depend on the network check above. A non-null mediated tag
        // replaces the defined tag even when the mediated network was rejected.
        return InterstitialMediationInfo.mediatedTag ?: definedTag
    }

    /**
     * Returns the network that should be used for a standard ad request.
     *
     * @param network The defined network
     * @return Uses the mediation network for the request if available and valid, defaults to defined network otherwise
     */
    fun getStandardRequestedNetwork(network: NetworkModel): NetworkModel {
        // Same rule as the interstitial case, applied to StandardMediationInfo.
        var mediatedNetwork = StandardMediationInfo.mediatedNetwork;
        if (mediatedNetwork != null) {
            mediatedNetwork = if (network === StandardMediationInfo.mediationNetwork) mediatedNetwork else {
                logError("StandardMediationInfo", mediatedNetwork, network);
                network
            }
            return mediatedNetwork
        }
        return network
    }

    /**
     * Returns the tag that should be used for a standard ad request.
     *
     * @param definedTag The defined tag
     * @return The mediation tag if available, defaults to defined tag otherwise
     */
    fun getStandardRequestedTag(definedTag: String): String {
        // A non-null StandardMediationInfo tag is used regardless of which network is returned.
        return StandardMediationInfo.mediatedTag ?: definedTag
    }


    /**
     * Returns the network that should be used for a rewarded request.
     *
     * @param network The defined network
     * @return Uses the mediation network for the request if available and valid, defaults to defined network otherwise
     */
    fun getRewardedRequestedNetwork(network: NetworkModel): NetworkModel {
        // Same rule as the interstitial case, applied to RewardedMediationInfo.
        var mediatedNetwork = RewardedMediationInfo.mediatedNetwork;
        if (mediatedNetwork != null) {
            mediatedNetwork = if (network === RewardedMediationInfo.mediationNetwork) mediatedNetwork else {
                logError("RewardedMediationInfo", mediatedNetwork, network);
                network
            }
            return mediatedNetwork
        }
        return network
    }

    /**
     * Returns the tag that should be used for a rewarded request.
     *
     * @param definedTag The defined tag
     * @return The mediation tag if available, defaults to defined tag otherwise
     */
    fun getRewardedRequestedTag(definedTag: String): String {
        // A non-null RewardedMediationInfo tag is used regardless of which network is returned.
        return RewardedMediationInfo.mediatedTag ?: definedTag
    }

    private fun logError(mediation: String, mediatedNetwork: NetworkModel, definedNetwork: NetworkModel) {
        logger.error("Mediation network from ${mediation} (${mediatedNetwork}) is different from ad network (${definedNetwork}). ${mediation} is invalid and will not be used.")
    }

    private fun logTagInfo(mediation: String, mediationTag: String, definedTag: String) {
        logger.error("Mediation tag from ${mediation}: mediationTag: (${mediationTag}) definedTag:(${definedTag}).")
    }
}
