/*
 * Builds the network ad for a rewarded slot from a network name and a rewarded type string, and
 * wraps the result in an InterceptableNetworkAd with the given interceptors. The type is checked
 * first. Plain rewarded video then depends on the network, and only MOPUB builds an ad on that
 * path. The two interstitial-based types always go to RewardedInterstitialAdapterNetworkAd,
 * whatever the network. The config map is used only on the interstitial path, and an UNKNOWN type
 * throws UnsupportedAdNetworkException.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.lormeren.smartads.adtype.fullscreen.rewarded.network.mopub.MoPubRewardedVideoNetworkAd
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

object RewardedNetworkFactory {

    fun createRewardedVideoNetworkAd(networkName: String,
                                     tag: String,
                                     rewardedTypeString: String,
                                     level: Int,
                                     config: Map<String, String>?,
                                     interceptors: List<NetworkAdInterceptor>,
                                     rewardedViewerListener: RewardNetworkAdViewerListener): NetworkAd {
        val network = NetworkModel.withName(networkName)
        // If the string resolves to UNKNOWN, the when below throws instead of building an ad.
        val rewardedType = RewardedTypeModel.withTypeNameOrUnknown(rewardedTypeString)

        // The when has no else branch, so it must cover every RewardedTypeModel value; adding a
        // new type will not compile until it gets a branch here.
        return when (rewardedType) {
            RewardedTypeModel.REWARDED_VIDEO -> InterceptableNetworkAd(
                createRewardedVideoNetworkAd(network, level, tag, rewardedViewerListener),
                interceptors)
            // Both interstitial-based types share one builder, and rewardedType is passed through
            // so the adapter can tell them apart.
            RewardedTypeModel.REWARDED_INTERSTITIAL,
            RewardedTypeModel.INTERSTITIAL_ADAPTED_FOR_REWARDED -> InterceptableNetworkAd(
                createInterstitialAdaptedRewardedVideo(network, level, tag, rewardedType, config, rewardedViewerListener),
                interceptors)
            // The exception carries the network's jsonName, even though it is the rewarded type
            // that could not be matched.
            RewardedTypeModel.UNKNOWN -> throw UnsupportedAdNetworkException(network.jsonName, AdTypeModel.REWARDED)
        }
    }

    private fun createInterstitialAdaptedRewardedVideo(network: NetworkModel,
                                                       waterfallLevel: Int,
                                                       definedTag: String,
                                                       rewardedType: RewardedTypeModel,
                                                       config: Map<String, String>?,
                                                       viewerListener: RewardNetworkAdViewerListener): NetworkAd {
        // A null config becomes an empty map, so the adapter always gets a non-null map.
        val networkConfig = config ?: mapOf()
        return RewardedInterstitialAdapterNetworkAd(
            waterfallLevel,
            definedTag,
            network,
            networkConfig,
            rewardedType,
            viewerListener
        )
    }

    /**
     * The tag is handed to MoPubRewardedVideoNetworkAd as its ad unit id, and config is not used
     * on this path.
     */
    private fun createRewardedVideoNetworkAd(network: NetworkModel,
                                             waterfallLevel: Int,
                                             definedTag: String,
                                             viewerListener: RewardNetworkAdViewerListener): NetworkAd {
        return when (network) {
            NetworkModel.MOPUB -> MoPubRewardedVideoNetworkAd(
                waterfallLevel,
                definedTag,
                viewerListener)
            // These listed networks and the else branch throw the same exception, so MOPUB is the
            // only network that produces a rewarded video ad here.
            NetworkModel.ADMOB,
            NetworkModel.ADX,
            NetworkModel.AD_COLONY,
            NetworkModel.APPLOVIN,
            NetworkModel.AUDIENCE_NETWORK,
            NetworkModel.IRON_SOURCE,
            NetworkModel.UNITY_ADS,
            NetworkModel.VUNGLE -> throw UnsupportedAdNetworkException(network.jsonName, AdTypeModel.REWARDED)
            else -> throw UnsupportedAdNetworkException(network.jsonName,
                AdTypeModel.REWARDED)
        }
    }
}
