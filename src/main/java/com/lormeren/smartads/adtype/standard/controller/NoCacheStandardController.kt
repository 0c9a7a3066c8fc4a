/*
 * Runs a standard-ad controller that keeps no cached ad. Each loaded ad goes straight to the
 * presenter. A new load starts only after the current ad is closed or its display time ends, so
 * there is a gap between ads while the next one loads.
 */
package com.lormeren.smartads.adtype.standard.controller

import android.app.Activity

import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.StandardNetworkAd

class NoCacheStandardController(activity: Activity?,
                                tags: List<String>,
                                networks: List<String>,
                                placements: List<String>,
                                controllerListener: AdTypeControllerListener,
                                eventDispatcher: EventDispatcher,
                                bannerRefreshIntervalInSec: Int,
                                retryIntervalInSec: Int,
                                networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
                                networkRequestTimeoutInSec: Int? = null,
                                presenter: StandardPresenter? = null,
                                loader: RegularAdLoader? = null,
                                logger: SmartAdsLogger? = null
) : StandardController(activity,
                       tags,
                       networks,
                       placements,
                       controllerListener,
                       eventDispatcher,
                       retryIntervalInSec,
                       bannerRefreshIntervalInSec,
                       networkRequestCounterConfigs,
                       networkRequestTimeoutInSec,
                       presenter,
                       loader,
                       logger) {

    /**
     * The cast assumes only standard ads arrive and throws otherwise. No status is checked, so
     * every ready ad is passed to the presenter.
     */
    override fun onAdReady(networkAd: NetworkAd) {
        presenter.setReadyNetworkAd(networkAd as StandardNetworkAd)
    }

    /**
     * Closing the ad starts a fresh loader and fetch, which leads to the next onAdReady.
     */
    override fun onAdPresentationClose(networkAd: StandardNetworkAd, placement: String) {
        recreateLoaderAndFetch()
    }

    /**
     * The end of the display time also starts a fresh fetch; if both close and time finish fire
     * for one ad, two fetches are started.
     */
    override fun onAdPresentationTimeFinish() {
        recreateLoaderAndFetch()
    }
}
