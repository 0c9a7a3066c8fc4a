/*
 * Runs a standard-ad controller that fetches the next ad while the current one is on screen and
 * keeps it until the display time runs out. The status field and preLoadedAd together form a small
 * state machine. onAdReady either hands an ad to the presenter or caches it. onAdPresentationStart
 * starts the next fetch. onAdPresentationTimeFinish swaps in the cached ad, or, if none has
 * arrived yet, lets the next arriving ad be shown at once.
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

class CachedStandardController(activity: Activity,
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
     * ACTIVE means an arriving ad goes straight to the presenter; WAITING_TO_PRELOAD means an ad
     * was handed over and its presentation start is awaited; PRELOADING means a fetch is running
     * while an ad shows; CACHED means the fetched ad sits in preLoadedAd.
     */
    enum class StandardStatus {
        ACTIVE,
        WAITING_TO_PRELOAD,
        PRELOADING,
        CACHED
    }

    /**
     * Holds an ad only while status is CACHED; it is cleared again once handed to the presenter.
     */
    var preLoadedAd: StandardNetworkAd? = null
    var status: StandardStatus = StandardStatus.ACTIVE

    /**
     * The cast assumes the loader only delivers standard ads, otherwise it throws. In
     * WAITING_TO_PRELOAD or CACHED a new ad is only logged and dropped, so at most one ad is held
     * beyond the one on screen.
     */
    override fun onAdReady(networkAd: NetworkAd) {
        val ad = networkAd as StandardNetworkAd

        when (status) {
            StandardStatus.ACTIVE -> {
                status = StandardStatus.WAITING_TO_PRELOAD
                presenter.setReadyNetworkAd(ad)
            }

            StandardStatus.PRELOADING -> {
                logger.debug("Caching received ad", ad)
                preLoadedAd = ad
                status = StandardStatus.CACHED
            }

            else -> {
                logger.verbose("Controller is not expecting any ad but received one.")
            }
        }
    }

    /**
     * The next fetch starts only once the handed-over ad actually begins showing, so the loader
     * never runs while an ad is still waiting to be shown.
     */
    override fun onAdStartPresentation(networkAd: StandardNetworkAd, placement: String) {
        super.onAdStartPresentation(networkAd, placement)
        when(status) {
            StandardStatus.WAITING_TO_PRELOAD -> {
                logger.debug("Restarting loader")
                status = StandardStatus.PRELOADING
                recreateLoaderAndFetch()
            }

            else -> logger.error("onAdStartPresentation - Controller is in an unexpected status: $status")
        }
    }

    /**
     * Left empty because refilling is driven by presentation start and time finish, not by close.
     */
    override fun onAdPresentationClose(networkAd: StandardNetworkAd, placement: String) {
        // Do nothing
    }

    /**
     * When the display time ends, a cached ad replaces the current one and the cycle returns to
     * WAITING_TO_PRELOAD, so its presentation start triggers the next fetch.
     */
    override fun onAdPresentationTimeFinish() {
        when (status) {
            StandardStatus.CACHED -> {
                preLoadedAd?.also {
                    status = StandardStatus.WAITING_TO_PRELOAD
                    logger.debug("Using cached ad", it)
                    presenter.setReadyNetworkAd(it)
                    preLoadedAd = null
                } ?: run {
                    logger.error("Controller status is CACHED but it doesn't have any preloaded ad")
                }
            }

            // The fetch has not finished, so moving to ACTIVE makes onAdReady present the late ad
            // immediately instead of caching it.
            StandardStatus.PRELOADING -> {
                status = StandardStatus.ACTIVE
            }

            else -> {
                logger.error("onAdPresentationTimeFinish - Controller is in an unexpected status: $status")
            }
        }
    }
}
