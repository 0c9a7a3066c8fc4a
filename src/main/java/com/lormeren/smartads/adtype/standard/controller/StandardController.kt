/*
 * Abstract controller for the STANDARD ad type that builds a presenter and an ad loader from the
 * given networks and tags, then starts fetching. A RegularAdLoader is wrapped in an
 * InterceptableAdLoader, and one AdLoaderMetricsBuffer is shared by the loader interceptors, the
 * network-ad interceptors and the impression event parameters. Each loaded ad goes to the subclass
 * through onAdReady. Presenter callbacks come back through PresenterListener, which turns
 * impressions and clicks into events on the dispatcher. Loader creation, recreation and teardown
 * all run through runOnUIThread, so `loader` is only replaced on the UI thread.
 */
package com.lormeren.smartads.adtype.standard.controller

import android.app.Activity
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.InterceptableAdLoader
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adtype.AdTypeController
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.helper.ControllerHelper
import com.lormeren.smartads.helper.CustomEventHelper
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.StandardNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

/**
 * The presenter, loader and logger parameters are optional overrides; when null, init builds the
 * defaults. An empty `networks` list makes construction throw.
 */
abstract class StandardController(
    val activity: Activity?,
    val tags: List<String>,
    val networks: List<String>,
    override var placements: List<String>?,
    override val controllerListener: AdTypeControllerListener,
    private val eventDispatcher: EventDispatcher,
    private val retryIntervalInSec: Int,
    bannerRefreshIntervalInSec: Int,
    networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
    networkRequestTimeoutInSec: Int? = null,
    presenter: StandardPresenter? = null,
    loader: RegularAdLoader? = null,
    logger: SmartAdsLogger? = null
) : AdTypeController {

    override var triggerName: String? = null
    override val adFormat: String = AdTypeModel.STANDARD.eventValue

    val logger: SmartAdsLogger

    val presenter: StandardPresenter
    private val adLoaderMetrics: AdLoaderMetricsBuffer
    private var adLoaderInterceptors: List<AdLoaderInterceptor>
    private var networkAdInterceptors: List<NetworkAdInterceptor>

    /**
     * Set only when createLoader builds its own loader. It stays null when a loader is supplied,
     * and then destroy has no network ads to self-destroy.
     */
    private var networkAds: List<NetworkAd>? = null
    /**
     * Null until the block posted from init runs, and also whenever createLoader fails, so pause
     * and resume reach no loader in those windows.
     */
    var loader: AdLoader? = null

    init {
        this.logger = logger ?: DefaultLogger(this::class.java.simpleName, AdTypeModel.STANDARD.logValue)

        // This check runs before any presenter or loader is built, so an empty list leaves nothing
        // half-initialised.
        if (networks.isEmpty()) {
            throw IllegalArgumentException("NetworkAd list must have at least one entry")
        }

        this.logger.verbose("Initializing ${this::class.java.simpleName}")

        this.presenter = presenter ?: StandardPresenter(activity, bannerRefreshIntervalInSec, PresenterListener())

        // Sized by the number of tags, for example 3 tags give a buffer of size 3.
        adLoaderMetrics = AdLoaderMetricsBuffer(tags.size)
        adLoaderInterceptors = listOf(adLoaderMetrics)
        // The same buffer is passed as an additional network-ad interceptor. The metrics read by
        // buildImpressionParamMap therefore come from the one instance that also intercepts the
        // loader.
        networkAdInterceptors = ControllerHelper.buildNetworkAdInterceptorList(
            adType = AdTypeModel.STANDARD,
            networkRequestCounterConfigs = networkRequestCounterConfigs,
            networkRequestTimeoutInSec = networkRequestTimeoutInSec,
            additionalInterceptors = listOf(adLoaderMetrics)
        )

        // `loader` inside this block is the constructor parameter, not the property. A non-null
        // value skips building network ads entirely.
        runOnUIThread {
            this.loader = this.createLoader(loader)
            this.loader?.fetch()
        }
    }

    fun enable() = presenter.enable()

    fun disable() {
        logger.debug("Requesting to disable standard")
        presenter.disable()
    }

    fun setPositionConstraint(position: SmartStandardPosition) = presenter.setPosition(position)
    fun setOffset(leftOffset: Int, offsetUnit: SmartStandardPosition.OffsetUnit) = presenter.setOffset(leftOffset, offsetUnit)
    override fun setActivity(activity: Activity) = presenter.setActivity(activity)


    /**
     * Destroy, create and fetch run in that order on the UI thread, so the old loader is torn down
     * before its replacement starts fetching.
     */
    internal fun recreateLoaderAndFetch(loader: RegularAdLoader? = null) {
        runOnUIThread {
            this.loader?.destroy()
            this.loader = this.createLoader(loader)
            this.loader?.fetch()
        }
    }

    private fun createLoader(loader: RegularAdLoader?): AdLoader? {
        // A supplied loader is used as-is, and `networkAds` is left untouched. On any exception,
        // this returns null and nothing fetches until the loader is recreated.
        return loader ?: try {
            networkAds = ControllerHelper.createNetworkAds(
                AdTypeModel.STANDARD, networks, tags, networkAdInterceptors, presenter)
            // Priority sorting is disabled here, so the loader keeps the order of the network ads
            // it is given.
            InterceptableAdLoader(
                adLoader = RegularAdLoader(
                    networkAds = networkAds!!,
                    initialRetryInSec = retryIntervalInSec,
                    isAdPrioritySorterEnabled = false,
                    adLoaderListener = LoaderListener(),
                    adType = AdTypeModel.STANDARD
                ),
                adLoaderInterceptors = adLoaderInterceptors
            )
        } catch (e: Exception) {
            logger.error("${e.message}")
            e.printStackTrace()
            null
        }
    }

    /**
     * The presenter is paused before the loader, and the safe call tolerates a loader that is
     * still null.
     */
    override fun pause() {
        this.presenter.pause()
        this.loader?.pause()
    }

    override fun resume() {
        this.presenter.resume()
        this.loader?.resume()
    }

    /**
     * The presenter and loader are destroyed first, then the interceptors, then the network ads
     * built by createLoader, if any.
     */
    override fun destroy() {
        runOnUIThread {
            logger.verbose("Destroying Standard structure (controller, presenter and loader)")

            this.presenter.destroy()
            this.loader?.destroy()
            networkAdInterceptors.forEach { it.selfDestroy() }
            adLoaderInterceptors.forEach { it.selfDestroy() }
            networkAds?.forEach { it.selfDestroy() }
        }
    }


    // ---- Loader ---- //

    inner class LoaderListener : AdLoaderListener {
        /**
         * If every tag fails to load, nothing is sent and the subclass is not told.
         */
        override fun onFailedToLoadAllTags() {}
        override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
            // The load method is dropped, so each loaded ad reaches onAdReady the same way.
            onAdReady(networkAd)
        }
    }

    /**
     * Subclasses decide what to do with a loaded ad.
     */
    abstract fun onAdReady(networkAd: NetworkAd)

    // ---- Presenter ---- //

    inner class PresenterListener: StandardPresenter.StandardPresenterListener {
        // Each presenter callback is forwarded to the controller method of the same name.
        // Subclasses can override the start-of-presentation method, while click and
        // leave-application stay private here.
        override fun onAdStartPresentation(networkAd: StandardNetworkAd, placement: String) =
            this@StandardController.onAdStartPresentation(networkAd, placement)

        override fun onAdLeaveApplication(networkAd: StandardNetworkAd, placement: String) =
            this@StandardController.onAdLeaveApplication(networkAd, placement)

        override fun onAdPresentationClose(networkAd: StandardNetworkAd, placement: String) =
            this@StandardController.onAdPresentationClose(networkAd, placement)

        // Forwarded with no ad or placement, since the presenter reports none for this callback.
        override fun onAdPresentationTimeFinish() = this@StandardController.onAdPresentationTimeFinish()

        override fun onAdPresentationClick(networkAd: StandardNetworkAd, placement: String) =
            this@StandardController.onAdPresentationClick(networkAd, placement)
    }

    abstract fun onAdPresentationClose(networkAd: StandardNetworkAd, placement: String)

    abstract fun onAdPresentationTimeFinish()

    // --- Event dispatching if it's a internal behavior, otherwise its an override open function

    open fun onAdStartPresentation(networkAd: StandardNetworkAd, placement: String) {
        // The impression event is only sent while the presenter holds an activity. Its parameters
        // include the shared loader metrics.
        presenter.activity?.let {
            sendEvent(
                eventDispatcher = eventDispatcher,
                logger = logger,
                eventName = "AdvertisingEvent_Impression",
                parameters = CustomEventHelper.buildImpressionParamMap(
                    adType = AdTypeModel.STANDARD,
                    placement = placement,
                    ad = networkAd,
                    adLoaderMetrics = adLoaderMetrics
                )
            )
        }
    }

    /**
     * Click events carry no loader metrics, unlike impressions, and are also skipped when the
     * presenter has no activity.
     */
    private fun onAdPresentationClick(networkAd: StandardNetworkAd, placement: String) {
        presenter.activity?.let {
            sendEvent(
                eventDispatcher = eventDispatcher,
                logger = logger,
                eventName = "AdvertisingEvent_Click",
                parameters = CustomEventHelper.buildClickParamMap(
                    adType = AdTypeModel.STANDARD,
                    placement = placement,
                    ad = networkAd
                )
            )
        }
    }

    private fun onAdLeaveApplication(networkAd: StandardNetworkAd, placement: String) {
        // Ignore the event
    }
}
