package com.lormeren.smartads.adtype.fullscreen.interstitial

import android.app.Activity
import android.os.SystemClock
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.InterceptableAdLoader
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adloader.policy.SatisfactionPolicy
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.fullscreen.FullscreenAdTypeController
import com.lormeren.smartads.adtype.fullscreen.interstitial.presenter.InterstitialPresenter
import com.lormeren.smartads.adtype.fullscreen.interstitial.presenter.InterstitialPresenterListener
import com.lormeren.smartads.common.StateConsciousTimer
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
import kotlin.random.Random

/**
 * Interstitial controller.
 *
 * @property loader will be an [AdLoader] object to manage NetworkAd's request
 * @property readyAd will be the loaded ad ready to be presented
 *
 * @param displayProbabilities percent chance of presenting, index by index with [placements]
 * @param eventsBeforePresentation calls to [tryToShow] that must go by before an ad is presented
 * again (the first presentation included)
 * @param cooldownSecBetweenPresentations seconds that must pass between two presentations
 * @param retryIntervalWithAdInSec seconds after which a loaded ad that meets none of
 * [satisfactionPolicies] makes the loader try again for one that meets a policy
 * @param satisfactionPolicies an empty list is always satisfied
 * @param loader will be an optional [AdLoader] object to manage NetworkAd's request
 *
 * @throws IllegalArgumentException if [networks] is empty
 */
class InterstitialController(
        activity: Activity?,
        controllerListener: AdTypeControllerListener,
        private val eventDispatcher: EventDispatcher = EventDispatcher.getInstance(),
        val tags: List<String>,
        val networks: List<String>,
        placements: List<String>,
        val displayProbabilities: List<Int>,
        private val eventsBeforePresentation: Int,
        private val cooldownSecBetweenPresentations: Int,
        retryIntervalInSec: Int,
        private val retryIntervalWithAdInSec: Int,
        private val satisfactionPolicies: List<SatisfactionPolicy>,
        networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
        networkRequestTimeoutInSec: Int? = null,
        presenter: InterstitialPresenter? = null,
        loader: AdLoader? = null,
        private val logger: SmartAdsLogger =
                DefaultLogger(InterstitialController::class.java.simpleName, AdTypeModel.INTERSTITIAL.logValue)
) : FullscreenAdTypeController(controllerListener),
        AdLoaderListener,
        InterstitialPresenterListener {

    override val adFormat: String = AdTypeModel.INTERSTITIAL.eventValue

    val presenter: InterstitialPresenter

    var loader: AdLoader? = null

    var readyAd: NetworkAd? = null
        private set

    private var networkAds: List<NetworkAd>? = null
    private var dismissProtectionIsPresenting = false

    // Presentation gates
    private var callsSinceLastPresentation = 0
    private var lastPresentationTimeMs: Long? = null

    /**
     * Runs while the ready ad meets none of the satisfaction policies. On expiry the loader starts
     * over, looking for an ad that meets one.
     */
    private val retryWithAdTimer = StateConsciousTimer(retryIntervalWithAdInSec * 1000L)

    // Interceptor Controllers
    internal var adLoaderMetrics: AdLoaderMetricsBuffer

    private var adLoaderInterceptors: List<AdLoaderInterceptor>
    private var networkAdInterceptors: List<NetworkAdInterceptor>

    /**
     * Fails fast before any presenter or interceptor is built, so an empty network list never
     * reaches ad creation.
     */
    init {
        if (networks.isEmpty()) {
            throw IllegalArgumentException("NetworkAd list must have at least one entry")
        }
        logger.verbose("Initializing ${javaClass.simpleName}")

        this.placements = placements

        this.presenter = presenter ?: InterstitialPresenter(activity, this)

        // One buffer, sized by the tag count, is registered both as a loader interceptor and as a
        // network-ad interceptor, so both feed the same metrics that impression and miss events
        // report.
        adLoaderMetrics = AdLoaderMetricsBuffer(tags.count())
        adLoaderInterceptors = listOf(adLoaderMetrics)
        networkAdInterceptors = ControllerHelper.buildNetworkAdInterceptorList(
                adType = AdTypeModel.INTERSTITIAL,
                networkRequestCounterConfigs = networkRequestCounterConfigs,
                networkRequestTimeoutInSec = networkRequestTimeoutInSec,
                additionalInterceptors = listOf(adLoaderMetrics)
        )

        retryWithAdTimer.listener = object : StateConsciousTimer.ConsciousTimerListener {
            override fun onTimerFinished() {
                runOnUIThread { retryForSatisfyingAd() }
            }
        }

        // Ads and the loader are built on the UI thread, so loader and networkAds stay null until
        // this block runs; every later use is null-safe. If creation throws, the error is only
        // logged and loader stays null.
        runOnUIThread {
            try {
                networkAds = ControllerHelper.createNetworkAds(
                        AdTypeModel.INTERSTITIAL,
                        networks,
                        tags,
                        networkAdInterceptors,
                        this.presenter
                )

                // A supplied loader is used as given; only the default loader is wrapped with the
                // metrics interceptor.
                this.loader = loader ?: InterceptableAdLoader(
                        RegularAdLoader(
                                networkAds = networkAds!!,
                                initialRetryInSec = retryIntervalInSec,
                                isAdPrioritySorterEnabled = false,
                                adLoaderListener = this,
                                adType = AdTypeModel.INTERSTITIAL
                        ),
                        adLoaderInterceptors
                )

                requestLoaderToFetch()
            } catch (e: Exception) {
                logger.error(e.message.toString())
                e.printStackTrace()
            }
        }
    }

    // region Controller lifecycle

    /**
     * Tries to show an interstitial ad for [placement].
     *
     * Every call for a known placement counts towards [eventsBeforePresentation]. The ad is
     * presented through [InterstitialPresenter.show] only when enough calls have gone by since the
     * last presentation, the cooldown has passed, the placement's probability draw passes and an ad
     * is ready. When everything but the ready ad is in place, an 'Impression miss' is dispatched.
     *
     * @return whether an ad was handed to the presenter
     */
    fun tryToShow(placement: String): Boolean {
        logger.debug("Trying to show ad [placement = $placement]")

        val probability = placements?.indexOf(placement)?.let { displayProbabilities.getOrNull(it) }
        if (probability == null) {
            logger.debug("Unknown placement [$placement]. Not shown")
            return false
        }

        callsSinceLastPresentation++
        if (callsSinceLastPresentation <= eventsBeforePresentation) {
            logger.debug("Not shown: $callsSinceLastPresentation of $eventsBeforePresentation events before presentation went by")
            return false
        }

        lastPresentationTimeMs?.let {
            val elapsedMs = SystemClock.elapsedRealtime() - it
            if (elapsedMs < cooldownSecBetweenPresentations * 1000L) {
                logger.debug("Not shown: cooldown of $cooldownSecBetweenPresentations seconds not over (${elapsedMs / 1000} seconds since last presentation)")
                return false
            }
        }

        // 100 always passes and 0 never does.
        if (Random.nextInt(100) >= probability) {
            logger.debug("Not shown: probability draw failed [probability = $probability%]")
            return false
        }

        val ad = readyAd
        if (ad == null) {
            logger.debug("No ad ready to be presented! Impression missed!")
            val customParams = CustomEventHelper.buildImpressionMissParamMap(
                    ad = null,
                    adType = AdTypeModel.INTERSTITIAL,
                    placement = placement,
                    connectionStatus = ConnectionHelper.getConnectionStatus(),
                    adLoaderMetrics = adLoaderMetrics,
                    reasonToMiss = null
            )
            sendEvent(eventDispatcher, logger, "AdvertisingEvent_ImpressionMiss", customParams)
            return false
        }

        callsSinceLastPresentation = 0
        lastPresentationTimeMs = SystemClock.elapsedRealtime()
        // The ad being shown ends any wait for a better one; the loader is paused so it does not
        // fetch while the ad is on screen, and is reset and fetched again after the presentation
        // finishes or fails.
        retryWithAdTimer.reset()
        loader?.pause()
        presenter.show(ad, placement)
        // Cleared right after handing the ad over, so a second call cannot present the same ad.
        readyAd = null
        return true
    }

    private fun requestLoaderToFetch() = runOnUIThread {
        loader?.fetch()
    }

    private fun reloadLoader() {
        loader?.reset()
        requestLoaderToFetch()
    }

    private fun meetsSatisfactionPolicies(networkAd: NetworkAd): Boolean =
            satisfactionPolicies.isEmpty() || satisfactionPolicies.any { it.isMet(networkAd) }

    /**
     * The kept ad stays in [readyAd] while the loader starts over: reset() only returns the loader
     * to its first state and leaves the network ads as they are, so the waterfall either loads a
     * higher level or reaches the kept ad's level and reports it again from cache.
     */
    private fun retryForSatisfyingAd() {
        val keptAd = readyAd ?: return
        if (presenter.isPresenting || meetsSatisfactionPolicies(keptAd)) return
        logger.verbose("Loading again for an ad that meets a satisfaction policy; the current one stays ready")
        reloadLoader()
    }

    override fun pause() {
        runOnUIThread {
            loader?.pause()
            retryWithAdTimer.pause()
        }
    }

    override fun resume() {
        runOnUIThread {
            loader?.resume()
            retryWithAdTimer.resume()
        }
    }

    /**
     * The loader is destroyed first so it stops fetching before the ads it uses are destroyed
     * last.
     */
    override fun destroy() {
        runOnUIThread {
            logger.verbose("Destroying Interstitial structure (controller, presenter and loader)")
            retryWithAdTimer.reset()
            // Destroy loader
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
        // The check runs 2000 ms after the activity change, not immediately.
        runDelayed({ checkControllerConsistency(activity) }, 2000L)
    }

    private fun checkControllerConsistency(activity: Activity) {

        if (presenter.isPresenting) {

            // Seeing a network's own activity while presenting arms the protection; a later call
            // can then close the ad.
            if (NetworkModel.isNetworkActivity(activity.localClassName)) {
                dismissProtectionIsPresenting = true
            }

            // With protection armed, an activity holding an "ad_container" view means the app is
            // back in front while the presenter still thinks it is presenting, so the close is
            // fired manually.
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

    /**
     * A newer load replaces any ad already waiting. An ad that meets no satisfaction policy is
     * still kept (and shown if asked), and after [retryIntervalWithAdInSec] seconds the loader
     * tries again for one that does.
     */
    override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        readyAd = networkAd
        retryWithAdTimer.reset()
        if (meetsSatisfactionPolicies(networkAd)) {
            satisfactionPolicies.firstOrNull { it.isMet(networkAd) }?.let {
                logger.debug("Satisfaction policy met: ${it.description()}")
            }
        } else {
            logger.debug("Loaded ad meets no satisfaction policy; it is kept and the loader tries " +
                    "again in $retryIntervalWithAdInSec seconds")
            retryWithAdTimer.resume()
        }
    }

    /**
     * A full load failure leaves readyAd unchanged; the loader schedules its own retry.
     */
    override fun onFailedToLoadAllTags() {
        // Do nothing
    }

    // endregion

    // region Interstitial Presenter Listener

    override fun onAdLeaveApplication(
            networkAd: NetworkAd,
            placement: String,
            impressions: Int
    ) {
        val customParams = CustomEventHelper.buildClickParamMap(
                adType = AdTypeModel.INTERSTITIAL,
                placement = placement,
                ad = networkAd
        )
        sendEvent(eventDispatcher, logger, "AdvertisingEvent_Click", customParams)
    }

    override fun onAdOpened(networkAd: NetworkAd, placement: String, impressions: Int) {
        controllerListener.onFullscreenAdPresentationStart(this, placement)
        val customParams = CustomEventHelper.buildImpressionParamMap(
                adType = AdTypeModel.INTERSTITIAL,
                placement = placement,
                ad = networkAd,
                adLoaderMetrics = adLoaderMetrics
        )
        sendEvent(eventDispatcher, logger, "AdvertisingEvent_Impression", customParams)
    }

    override fun onAdPresentationError(
            networkAd: NetworkAd,
            placement: String,
            error: NetworkAdPresentationError
    ) {
        logger.error("Error presenting ad: ${error.msg}; ${error.type}")

        val customParams = CustomEventHelper.buildImpressionMissParamMap(
                ad = networkAd,
                adType = AdTypeModel.INTERSTITIAL,
                placement = placement,
                connectionStatus = ConnectionHelper.getConnectionStatus(),
                adLoaderMetrics = adLoaderMetrics,
                reasonToMiss = error.type.eventReasonToMiss
        )
        sendEvent(eventDispatcher, logger, "AdvertisingEvent_ImpressionMiss", customParams)
        controllerListener.onFullscreenAdPresentationError(this, placement)

        // Clearing this keeps armed protection from leaking into the next presentation.
        dismissProtectionIsPresenting = false
        // The loader was paused in tryToShow; resetting and fetching starts loading the next ad.
        reloadLoader()
    }

    override fun onAdPresentationFinished(
            networkAd: NetworkAd,
            placement: String,
            impressions: Int
    ) {
        controllerListener.onFullscreenAdClosed(this, placement)

        dismissProtectionIsPresenting = false
        reloadLoader()
    }

    // endregion
}
