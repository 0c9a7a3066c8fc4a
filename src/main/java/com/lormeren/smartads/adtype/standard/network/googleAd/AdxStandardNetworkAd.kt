/*
 * Declares the ADX standard ad: all behaviour comes from GoogleAdsStandardNetworkAd, and this
 * class only supplies NetworkModel.ADX as the network.
 */
package com.lormeren.smartads.adtype.standard.network.googleAd

import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

class AdxStandardNetworkAd(
        level: Int,
        adUnitId: String,
        viewerListener: NetworkAdViewerListener
) : GoogleAdsStandardNetworkAd(
        level,
        adUnitId,
        NetworkModel.ADX,
        viewerListener
)
