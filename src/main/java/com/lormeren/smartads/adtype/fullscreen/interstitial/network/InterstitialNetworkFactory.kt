/*
 * Turns a configured network name into a NetworkAd for the interstitial slot. The name is resolved
 * to a NetworkModel, and the matching interstitial class is built with the level, tag and viewer
 * listener. The result is then wrapped together with the interceptor list. Networks without an
 * interstitial implementation end in UnsupportedAdNetworkException, and LORMEREN_TEST is the only
 * branch that reads tagConfig.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd.AdManagerInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd.AdMobInterstitialNetworkAd
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd.AdxInterstitialNetworkAd
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor
import java.security.InvalidParameterException

/**
 * Builds interstitial ads for a network name and always wraps them in InterceptableNetworkAd, so
 * the given interceptors apply to every network.
 */
object InterstitialNetworkFactory {

    /**
     * Networks listed without an interstitial implementation throw this. LORMEREN_TEST instead
     * throws InvalidParameterException when tagConfig is missing or has no "tag" key.
     */
    @Throws(UnsupportedAdNetworkException::class)
    fun createInterstitialNetworkAd(
            networkName: String,
            level: Int,
            tag: String,
            tagConfig: Map<String, String>? = null,
            interceptors: List<NetworkAdInterceptor>,
            viewerListener: NetworkAdViewerListener
    ): NetworkAd {
        val model = NetworkModel.withName(networkName)

        // The when is used as a returned expression and has no else branch, so it must cover every
        // NetworkModel entry; adding a model to the enum stops this from compiling until a branch
        // is added here.
        return when (model) {
            NetworkModel.ADMOB -> {
                // The Google-backed classes built here and for ADX and AD_MANAGER create their SDK
                // ad in their constructor, so building them throws unless AdTypeManager already
                // holds an activity.
                InterceptableNetworkAd(AdMobInterstitialNetworkAd(level, tag, viewerListener), interceptors)
            }
            NetworkModel.ADX -> {
                InterceptableNetworkAd(AdxInterstitialNetworkAd(level, tag, viewerListener), interceptors)
            }
            NetworkModel.AD_MANAGER -> {
                InterceptableNetworkAd(AdManagerInterstitialNetworkAd(level, tag, viewerListener), interceptors)
            }
            NetworkModel.APPLOVIN -> {
                InterceptableNetworkAd(AppLovinInterstitialNetworkAd(level, tag, viewerListener), interceptors)
            }
            NetworkModel.AUDIENCE_NETWORK -> {
                InterceptableNetworkAd(FANInterstitialNetworkAd(level, tag, viewerListener), interceptors)
            }
            NetworkModel.LORMEREN_TEST -> {
                // A null tagConfig is rejected before any lookup; an empty map passes this check
                // but then fails on the missing "tag" key.
                if (tagConfig == null) {
                    throw InvalidParameterException("Tag config is not defined for ${model.jsonName}")
                }
                // LORMEREN_TEST ignores the tag argument. Its tag comes from tagConfig["tag"], and
                // the whole map is passed on.
                val tagIdentifier = tagConfig["tag"]
                        ?: throw InvalidParameterException("An error occur on LormerenTestInterstitial initialization ${model.jsonName}")
                // For example tagConfig {"tag": "t1", "loadDelay": "3"} yields a test ad with "t1"
                // as its ad unit id and a load delay of 3, while every other key takes the test
                // ad's default.
                InterceptableNetworkAd(LormerenTestInterstitialNetworkAd(level, tagIdentifier, tagConfig, viewerListener), interceptors)
            }
            NetworkModel.MOPUB -> {
                InterceptableNetworkAd(MoPubInterstitialNetworkAd(level, tag, viewerListener), interceptors)
            }
            NetworkModel.UNITY_ADS -> {
                InterceptableNetworkAd(UnityAdsInterstitialNetworkAd(level, tag, viewerListener), interceptors)
            }
            NetworkModel.AD_COLONY,
            NetworkModel.CHARTBOOST_PUBLISHER,
            NetworkModel.FYBER,
            NetworkModel.IRON_SOURCE,
            NetworkModel.OATH,
            NetworkModel.VUNGLE -> {
                // These models exist in NetworkModel but have no interstitial class, so asking for
                // one fails with the model's jsonName and the INTERSTITIAL ad type instead of
                // returning an ad.
                throw UnsupportedAdNetworkException(model.jsonName, AdTypeModel.INTERSTITIAL)
            }
        }
    }
}
