package com.lormeren.smartads.helper

import com.lormeren.smartads.adtype.fullscreen.interstitial.network.InterstitialNetworkFactory
import com.lormeren.smartads.adtype.fullscreen.rewarded.network.RewardedNetworkFactory
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.adtype.standard.network.StandardNetworkFactory
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor
import com.lormeren.smartads.networkAd.interceptor.impl.NetworkRequestCounterController
import com.lormeren.smartads.networkAd.interceptor.impl.NetworkRequestTimeoutController

/**
 * What the ad type controllers share to build their waterfall.
 */
object ControllerHelper {

    /**
     * The request counter when counter configs are given, the request timeout when a timeout is
     * given, then the additional interceptors.
     */
    fun buildNetworkAdInterceptorList(
        adType: AdTypeModel,
        networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>?,
        networkRequestTimeoutInSec: Int?,
        additionalInterceptors: List<NetworkAdInterceptor> = listOf()
    ): List<NetworkAdInterceptor> {
        val interceptors = mutableListOf<NetworkAdInterceptor>()
        networkRequestCounterConfigs?.let {
            interceptors.add(NetworkRequestCounterController(it, adType.logValue))
        }
        networkRequestTimeoutInSec?.let {
            interceptors.add(NetworkRequestTimeoutController(it, adType))
        }
        interceptors.addAll(additionalInterceptors)
        return interceptors
    }

    /**
     * One ad per tag, in order; the level of each ad is its index in the list. Each tag's query
     * parameters are its config (LORMEREN_TEST reads "tag" from it).
     *
     * For REWARDED, tags pair with rewardedTypes by position. That list leaves out tags that have
     * no rewarded type, so tags beyond its end get no ad (a tag missing its type in the middle
     * shifts the pairing; the lists carry nothing to realign them).
     *
     * Any factory exception propagates, so no partial waterfall is returned.
     */
    fun createNetworkAds(
        adType: AdTypeModel,
        networks: List<String>,
        tags: List<String>,
        interceptors: List<NetworkAdInterceptor>,
        viewerListener: NetworkAdViewerListener,
        rewardedTypes: List<String>? = null
    ): List<NetworkAd> {
        val count = when (adType) {
            AdTypeModel.REWARDED -> minOf(tags.size, rewardedTypes?.size ?: 0)
            else -> tags.size
        }
        return (0 until count).map { level ->
            val tag = tags[level]
            val tagConfig = URLHelper.decodeQueryString(tag)
            when (adType) {
                AdTypeModel.STANDARD -> StandardNetworkFactory.createStandardNetworkAd(
                    networks[level], level, tag, tagConfig, interceptors, viewerListener
                )
                AdTypeModel.INTERSTITIAL -> InterstitialNetworkFactory.createInterstitialNetworkAd(
                    networks[level], level, tag, tagConfig, interceptors, viewerListener
                )
                AdTypeModel.REWARDED -> RewardedNetworkFactory.createRewardedVideoNetworkAd(
                    networks[level],
                    tag,
                    rewardedTypes!![level],
                    level,
                    tagConfig,
                    interceptors,
                    viewerListener as RewardNetworkAdViewerListener
                )
                else -> throw IllegalArgumentException("No network ads for ${adType.logValue}")
            }
        }
    }
}
