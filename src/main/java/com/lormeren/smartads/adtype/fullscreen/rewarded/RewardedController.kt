/*
 * Runs the rewarded ad flow. Construction validates the network list, builds the presenter and
 * interceptors, then on the UI thread creates the network ads and the loader and starts fetching.
 * onAdLoaded stores readyAd and broadcasts availability, and tryToShow hands readyAd to the
 * presenter while pausing the loader. The presenter callbacks send analytics events, notify
 * controllerListener, clear showClickSource and the dismiss flag, then reset the loader and fetch
 * again. setActivity runs a delayed check that fires the close callback itself when the app's ad
 * container activity comes back during a presentation.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded

import android.app.Activity
import androidx.annotation.UiThread
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.InterceptableAdLoader
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.fullscreen.FullscreenAdTypeController
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardedPresenter
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardedPresenterListener
import com.lormeren.smartads.common.hasViewWithName
import com.lormeren.smartads.common.runDelayed
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.helper.ConnectionHelper
import com.lormeren.smartads.helper.ControllerHelper
import com.lormeren.smartads.helper.CustomEventHelper
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

/**
 * Rewarded controller.
 *
 * @property loader will be an [AdLoader] object to manage NetworkAd's request
 * @property readyAd will be the loaded ad ready to be presented
 * @property eventDispatcher will be an [EventDispatcher] to dispatch the rewarded video events
 *
 * @param loader will be an optional [RegularAdLoader] object to manage NetworkAd's request
 *
 * @throws IllegalArgumentException if [networks] is empty
 */
class RewardedController(
        activity: Activity?,
        controllerListener: AdTypeControllerListener,
        private val eventDispatcher: EventDispatcher = EventDispatcher.getInstance(),
        val tags: List<String>,
        val networks: List<String>,
        rewardedTypes: List<String>,
        placements: List<String>,
        retryIntervalInSec: Int,
        networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
        networkRequestTimeoutInSec: Int? = null,
        presenter: RewardedPresenter? = null,
        loader: RegularAdLoader? = null,
        logger: SmartAdsLogger? = null
) : FullscreenAdTypeController(controllerListener),
        AdLoaderListener,
        RewardedPresenterListener {

    override val adFormat: String = AdTypeModel.REWARDED.eventValue

    /**
     * Assigned once in init: the injected presenter, or a new one whose listener is this
     * controller.
     */
    val presenter: RewardedPresenter

    /**
     * Stays null until the UI-thread block in init succeeds, so every call goes through ?. and
     * does nothing before then or after a failed setup.
     */
    var loader: AdLoader? = null

    /**
     * Set only by onAdLoaded and cleared on show or expiry. Each change sends a matching
     * availability event, so a non-null value agrees with the last "isAdReady" value this
     * controller sent.
     */
    var readyAd: NetworkAd? = null
        private set

    private val logger = logger
            ?: DefaultLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue)

    /**
     * Filled by the deferred init block and destroyed in destroy(); null if that block failed.
     */
    private var networkAds: List<NetworkAd>? = null
    /**
     * Becomes true once a network activity is seen during a presentation, and stays true until the
     * presentation finishes or errors.
     */
    private var dismissProtectionIsPresenting = false
    /**
     * Kept from tryToShow so the start, click and end events of that presentation carry it;
     * cleared once the presentation ends.
     */
    private var showClickSource: String? = null

    // Interceptor Controllers
    internal var adLoaderMetrics: AdLoaderMetricsBuffer

    /**
     * Holds only adLoaderMetrics.
     */
    private var adLoaderInterceptors: List<AdLoaderInterceptor>
    private var networkAdInterceptors: List<NetworkAdInterceptor>

    init {
        // Checked before anything else, so an empty list throws without creating a presenter or
        // interceptors.
        if (networks.isEmpty()) {
            throw IllegalArgumentException("NetworkAd list must have at least one entry")
        }
        this.logger.verbose("Initializing ${javaClass.simpleName}")

        this.placements = placements

        this.presenter = presenter ?: RewardedPresenter(activity, this)

        // The buffer is sized by the number of tags, for example 3 tags give
        // AdLoaderMetricsBuffer(3). The same instance goes into both interceptor lists, so it
        // receives the loader-level hooks and the per-ad hooks.
        adLoaderMetrics = AdLoaderMetricsBuffer(tags.count())
        adLoaderInterceptors = listOf(adLoaderMetrics)
        networkAdInterceptors = ControllerHelper.buildNetworkAdInterceptorList(
                adType = AdTypeModel.REWARDED,
                networkRequestCounterConfigs = networkRequestCounterConfigs,
                networkRequestTimeoutInSec = networkRequestTimeoutInSec,
                additionalInterceptors = listOf(adLoaderMetrics)
        )

        // Ads and loader are built on the UI thread. An exception there is only logged, which
        // leaves loader null and the controller inert.
        runOnUIThread {
            try {
                networkAds = ControllerHelper.createNetworkAds(
                        AdTypeModel.REWARDED,
                        networks,
                        tags,
                        networkAdInterceptors,
                        this.presenter,
                        rewardedTypes
                )

                // An injected loader is used as it is, without the interceptor wrapper; the
                // default wraps a RegularAdLoader with priority sorting turned off.
                this.loader = loader ?: InterceptableAdLoader(
                        RegularAdLoader(
                                networkAds = networkAds!!,
                                initialRetryInSec = retryIntervalInSec,
                                isAdPrioritySorterEnabled = false,
                                adLoaderListener = this,
                                adType = AdTypeModel.REWARDED
                        ),
                        adLoaderInterceptors
                )

                requestLoaderToFetch()
            } catch (e: Exception) {
                this.logger.error(e.message.toString())
                e.printStackTrace()
            }
        }
    }

    // region Controller lifecycle

    /**
     * Checks if there's any rewarded smart tag ready to be presented.
     *
     * @param resetLoaderIfAdExpired when true and the ready ad is found to be no longer loaded,
     * the AdLoader is restarted
     */
    @UiThread
    fun checkNetworkAdReady(resetLoaderIfAdExpired: Boolean): Boolean {
        // Returns true only for an initialized and loaded ad. An uninitialized ad, or a stale one
        // when resetLoaderIfAdExpired is false, gives false and keeps readyAd.
        readyAd?.run {
            if (isInitialized) {
                if (isLoaded) {
                    return true
                } else if (resetLoaderIfAdExpired) {
                    logger.verbose("Ad is not loaded (probably expired). Restarting loader...")
                    // Cleared before reloading, so a repeated check finds no ad and does not reset
                    // the loader a second time.
                    readyAd = null
                    sendHasRewardedVideoAvailableReady(false)
                    reloadLoader()
                }
            }
        }
        return false
    }

    /**
     * Tries to show a rewarded ad.
     *
     * Will check if there's anything ready to show and if succeeded will invoke presenter's
     * [RewardedPresenter.show] for actual presentation.
     *
     * If the check fails to find a ready ad an 'Impression miss' is dispatched.
     *
     * @param placement where this rewarded ad will be presented
     * @param clickSource source of the click that requested the presentation
     */
    fun tryToShow(placement: String, clickSource: String) {
        logger.debug("Trying to show ad [placement = $placement] [clickSource = $clickSource]")
        // The final expression of the block returns Unit, which is non-null, so the
        // impression-miss branch runs only when readyAd is null.
        readyAd?.run {
            // Stored before show because the presenter callbacks read it while building events.
            showClickSource = clickSource
            // Paused during the presentation; the finish and error callbacks reset the loader and
            // fetch again.
            loader?.pause()
            presenter.show(this, placement)
            // Cleared so the same ad cannot be handed to the presenter twice.
            readyAd = null
            sendHasRewardedVideoAvailableReady(false)
        } ?: run {
            logger.debug("No ad ready to be presented! Impression missed!")
            // No ad existed, so the ad and reasonToMiss are both null.
            val customParams = CustomEventHelper.buildImpressionMissParamMap(
                    ad = null,
                    adType = AdTypeModel.REWARDED,
                    placement = placement,
                    connectionStatus = ConnectionHelper.getConnectionStatus(),
                    adLoaderMetrics = adLoaderMetrics,
                    reasonToMiss = null
            )
            sendEvent(eventDispatcher, logger, "AdvertisingEvent_ImpressionMiss", customParams)
        }
    }

    /**
     * Always posted to the UI thread, even when called from it.
     */
    private fun requestLoaderToFetch() = runOnUIThread {
        loader?.fetch()
    }

    private fun reloadLoader() {
        // The loader is reset before fetching, so loading starts over instead of going on from a
        // paused state.
        loader?.reset()
        requestLoaderToFetch()
    }

    override fun pause() {
        runOnUIThread {
            loader?.pause()
        }
    }

    override fun resume() {
        runOnUIThread {
            loader?.resume()
        }
    }

    override fun destroy() {
        runOnUIThread {
            // Destroy loader
            logger.verbose("Destroying Rewarded structure (controller, presenter and loader)")
            // Teardown order: loader, presenter, network-ad interceptors, loader interceptors,
            // then the ads themselves.
            loader?.destroy()
            // Destroy presenter
            presenter.destroy()
            // Destroy interceptor controllers
            networkAdInterceptors.forEach { it.selfDestroy() }
            // Destroy ad loader interceptors
            adLoaderInterceptors.forEach { it.selfDestroy() }
            // Destroy all ads
            networkAds?.forEach { it.selfDestroy() }
        }
    }

    override fun setActivity(activity: Activity) {
        // The check runs 2000 ms after the activity change, not right away.
        runDelayed({ checkControllerConsistency(activity) }, 2000L)
    }

    /**
     * Works only while presenting. One call that sees an activity NetworkModel.isNetworkActivity
     * accepts sets the flag. A later call with an activity that has an "ad_container" view then
     * fires onNetworkAdClosed for the presented ad.
     */
    private fun checkControllerConsistency(activity: Activity) {

        if (presenter.isPresenting) {

            if (NetworkModel.isNetworkActivity(activity.localClassName)) {
                dismissProtectionIsPresenting = true
            }

            if (dismissProtectionIsPresenting && activity.hasViewWithName("ad_container")) {

                presenter.presentedAd?.let {
                    logger.verbose("App foreground identified! Firing 'onNetworkAdClosed' event")
                    presenter.onNetworkAdClosed(it)
                }
            }
        }
    }

    // endregion

    // region AdLoaderListener

    override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        // A newly loaded ad replaces any earlier readyAd.
        readyAd = networkAd
        sendHasRewardedVideoAvailableReady(true)
    }

    /**
     * readyAd and the availability state are left as they were.
     */
    override fun onFailedToLoadAllTags() {
        // Do nothing
    }

    // endregion

    // region Rewarded Video Presenter Listener

    override fun onAdLeaveApplication(
            networkAd: NetworkAd,
            placement: String,
            impressions: Int
    ) {
        sendAdInteractionEvent(
                eventType = "AdvertisingEvent_RewardedVideoClick",
                networkAd = networkAd,
                placement = placement,
                impressions = impressions
        )
    }

    override fun onAdOpened(networkAd: NetworkAd, placement: String, impressions: Int) {
        // The listener is told first, then the start event is sent with the metrics.
        controllerListener.onFullscreenAdPresentationStart(this, placement)
        sendRewardedVideoStartEvent(
                networkAd = networkAd,
                placement = placement,
                impressions = impressions
        )
    }

    override fun onAdPresentationError(
            networkAd: NetworkAd,
            placement: String,
            error: NetworkAdPresentationError
    ) {
        logger.error("Error presenting ad: ${error.msg}; ${error.type}")

        // The miss reason comes from the error type, unlike the no-ad miss in tryToShow.
        val customParams = CustomEventHelper.buildImpressionMissParamMap(
                ad = networkAd,
                adType = AdTypeModel.REWARDED,
                placement = placement,
                connectionStatus = ConnectionHelper.getConnectionStatus(),
                adLoaderMetrics = adLoaderMetrics,
                reasonToMiss = error.type.eventReasonToMiss
        )
        sendEvent(eventDispatcher, logger, "AdvertisingEvent_ImpressionMiss", customParams)
        controllerListener.onFullscreenAdPresentationError(this, placement)

        // Same cleanup as a finished presentation, so the loader that tryToShow paused starts
        // again.
        dismissProtectionIsPresenting = false
        showClickSource = null
        reloadLoader()
    }

    override fun onAdPresentationFinished(
            networkAd: NetworkAd,
            placement: String,
            impressions: Int,
            shouldReward: Boolean
    ) {
        // shouldReward chooses the event: true sends RewardedVideoEnd, false sends
        // RewardedVideoQuit.
        val eventType: String = when (shouldReward) {
            true -> "AdvertisingEvent_RewardedVideoEnd"
            false -> "AdvertisingEvent_RewardedVideoQuit"
        }

        // Sent before showClickSource is cleared below, so the event still carries the click
        // source.
        sendAdInteractionEvent(
                eventType = eventType,
                networkAd = networkAd,
                placement = placement,
                impressions = impressions
        )
        controllerListener.onFullscreenAdClosed(this, placement, shouldReward)

        dismissProtectionIsPresenting = false
        showClickSource = null
        reloadLoader()
    }

    private fun sendHasRewardedVideoAvailableReady(isReady: Boolean) {
        // The event carries only one parameter, "isAdReady".
        val eventParams = hashMapOf<String, Any>("isAdReady" to isReady)
        sendEvent(eventDispatcher, logger, "SmartAdsEvent_RewardedVideoAvailability", eventParams)
    }

    private fun sendAdInteractionEvent(
            eventType: String,
            networkAd: NetworkAd,
            placement: String,
            impressions: Int
    ) {
        // Reads showClickSource at call time, so it must run before the finish or error path
        // clears it.
        val customParams = CustomEventHelper.buildRewardedParamMap(placement, networkAd, showClickSource, impressions)
        sendEvent(eventDispatcher, logger, eventType, customParams)
    }

    private fun sendRewardedVideoStartEvent(
            networkAd: NetworkAd,
            placement: String,
            impressions: Int
    ) {
        // Like the interaction events, but it also attaches the loader metrics buffer.
        val customParams = CustomEventHelper.buildRewardedImpressionParamMap(
                placement, networkAd, showClickSource, impressions, adLoaderMetrics)
        sendEvent(eventDispatcher, logger, "AdvertisingEvent_RewardedVideoStart", customParams)
    }

    // endregion
}
