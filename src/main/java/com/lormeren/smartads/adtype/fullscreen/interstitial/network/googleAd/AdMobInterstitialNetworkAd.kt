package com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd

import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

/**
 * AdMob variant. All behaviour comes from GoogleAdsInterstitialNetworkAd; only the network model
 * differs.
 */
internal class AdMobInterstitialNetworkAd(
        level: Int,
        adUnitId: String,
        viewerListener: NetworkAdViewerListener
) : GoogleAdsInterstitialNetworkAd(
        level,
        adUnitId,
        NetworkModel.ADMOB,
        viewerListener
)
