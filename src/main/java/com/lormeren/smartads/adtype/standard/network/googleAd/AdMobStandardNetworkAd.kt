/*
 * Declares the AdMob standard ad: all behaviour comes from GoogleAdsStandardNetworkAd, and this
 * class only supplies NetworkModel.ADMOB as the network.
 */
package com.lormeren.smartads.adtype.standard.network.googleAd

import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

class AdMobStandardNetworkAd(
        level: Int,
        adUnitId: String,
        viewerListener: NetworkAdViewerListener
) : GoogleAdsStandardNetworkAd(
        level,
        adUnitId,
        NetworkModel.ADMOB,
        viewerListener
)
