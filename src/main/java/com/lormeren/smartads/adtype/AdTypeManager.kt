package com.lormeren.smartads.adtype

import android.annotation.SuppressLint
import android.app.Activity
import androidx.annotation.UiThread
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.log.Logger
import com.lormeren.connectreachability.ConnectReachability
import com.lormeren.smartads.SmartStandardPosition
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialController
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedController
import com.lormeren.smartads.adtype.standard.controller.StandardController
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.configrepository.ConfigRepository
import com.lormeren.smartads.entity.AdModel
import com.lormeren.smartads.entity.GlobalAttributesModel
import com.lormeren.smartads.gdpr.GdprManager
import com.lormeren.smartads.networkAd.NetworkAdProviderManager

/**
 * This class wraps the different instances of controllers for each ad format. It defines the
 * entrypoint to the library internals, holding the configuration received from the config
 * repository and dealing with ad flow.
 */
class AdTypeManager(
    initialActivity: Activity,
    private val eventDispatcher: EventDispatcher = EventDispatcher.getInstance()
) : AdTypeControllerListener {

    companion object {
        /**
         * A static field holds an Activity through the manager. destroy clears it.
         */
        @SuppressLint("StaticFieldLeak")
        var instance: AdTypeManager? = null

        /**
         * Creates the shared instance of this class if it does not exist yet and returns it.
         *
         * @param activity  The activity owner of the instance that is passed.
         * @param eventDispatcher The dispatcher used to send the library events.
         * @return The shared instance of this class.
         */
        fun init(activity: Activity, eventDispatcher: EventDispatcher): AdTypeManager {
            // Only the first call builds the manager. Later calls return the existing instance and
            // ignore the activity and eventDispatcher passed in. ConnectReachability is created
            // before the manager, so it exists by the time initialize runs.
            if (instance == null) {
                ConnectReachability.createInstance(activity)
                instance = AdTypeManager(activity, eventDispatcher)
            }
            return instance!!
        }
    }

    private val logger = Logger.getLogger("SmartAds", AdTypeManager::class.java.name)

    var interstitialController: InterstitialController? = null
    var rewardedController: RewardedController? = null
    var standardController: StandardController? = null

    var globalAttributesModel: GlobalAttributesModel? = null

    var listener: AdTypeManagerListener? = null

    /**
     * Activity associated with the current loadedView for ads to be shown
     */
    var activity: Activity = initialActivity
        set(value) {
            logger.debug("Updating activity value")
            // The field is assigned before forwarding, so each existing controller receives the
            // new activity. Controllers created later read the current value in
            // instantiateControllers.
            field = value
            standardController?.setActivity(activity)
            interstitialController?.setActivity(activity)
            rewardedController?.setActivity(activity)
        }

    fun initialize(
        forceLocalConfig: Boolean,
        needsGDPRConsent: Boolean,
        hasGDPRConsent: Boolean
    ) {
        // The application context is handed to the config repository, so it does not hold on to
        // the current activity.
        val context = activity.applicationContext
        GdprManager.needGdpr = needsGDPRConsent
        GdprManager.hasGdpr = hasGDPRConsent

        // 1 - Retrieve ad data configuration
        val configRepository = ConfigRepository(forceLocalConfig, context)
        // The two callbacks are nested, so controllers only exist after the configuration is
        // retrieved and the ad networks are initialized. Until then the controller fields stay
        // null, and every public call is a no-op or returns false or an empty list.
        configRepository.retrieveAdDataConfiguration { adModel ->

            // 2 - Initialize ad networks initializers
            NetworkAdProviderManager.initializeAdNetworks(
                activity,
                needsGDPRConsent,
                hasGDPRConsent,
                adModel.getGroupedNetworkTags()
            ) {

                // 3 - Initialize global model
                globalAttributesModel = GlobalAttributesModel(adModel.configVersion)

                // 4 - Instantiate Controllers from adModel data
                instantiateControllers(adModel)

                // This is called only after the controllers are assigned, so a listener may query
                // placements from this callback. If no listener is set, completion is not
                // signalled.
                listener?.onManagerInitialized()
            }
        }
    }

    private fun instantiateControllers(adModel: AdModel) {
        // 4.1 - Create StandardController if there is Standard data available
        val standardProperties = adModel.standardProperties
        standardController = AdTypeControllerFactory.fromAdModelPropertiesToStandardController(
            standardProperties,
            activity,
            this,
            eventDispatcher = eventDispatcher
        )

        // 4.2 - Create InterstitialController if there is Interstitial data available
        interstitialController = AdTypeControllerFactory.fromAdModelPropertiesToInterstitialController(
            adModel.interstitialProperties,
            activity,
            this,
            eventDispatcher = eventDispatcher
        )

        // 4.3 - Create RewardedController if there is Rewarded data available
        rewardedController = AdTypeControllerFactory.fromAdModelPropertiesToRewardedController(
            adModel.rewardedProperties,
            activity,
            this,
            eventDispatcher = eventDispatcher
        )
    }

    /**
     * Informs the AdNetworks to start (or stop) using the supplied GDPR consent.
     *
     * @param hasGDPRConsent Whether AdNetworks can start (or stop) using GDPR information.
     */
    fun updateGdpr(hasGDPRConsent: Boolean) {
        GdprManager.hasGdpr = hasGDPRConsent
        NetworkAdProviderManager.updateProvidersGDPRConsent(
            this.activity,
            hasGDPRConsent
        )
    }

    /**
     * Stops the exhibition of ads by Smart Ads and destroys the instance that was created.
     * Subsequent requests to init will not return a previous
     * instance of AdTypeManager.
     **/
    fun destroy() {
        logger.debug("Destroying AdTypeManager - Stopping ads exhibition")
        // The shared reference is cleared first, so the next init call creates a fresh manager
        // rather than returning this one.
        instance = null
        this.listener = null

        this.globalAttributesModel = null
        // Each controller is destroyed before its reference is dropped, so its own teardown runs
        // while it is still reachable.
        standardController?.destroy()
        interstitialController?.destroy()
        rewardedController?.destroy()

        standardController = null
        interstitialController = null
        rewardedController = null
    }

    /**
     * Resume current controllers which were set previously.
     */
    fun resume() {
        logger.debug("Resuming controllers")
        standardController?.resume()
        interstitialController?.resume()
        rewardedController?.resume()
    }

    /**
     * Pause current controllers which were set previously.
     */
    fun pause() {
        logger.debug("Pausing controllers")
        standardController?.pause()
        interstitialController?.pause()
        rewardedController?.pause()
    }

//----------------------------------------------------------------------------------------------------------------//

    /**
     * Method to set position constraint to standard controller.
     *
     * @param position Constraint to define the ideal position of the standard.
     */
    fun setStandardPositionConstraint(position: SmartStandardPosition) {
        standardController?.setPositionConstraint(position)
    }

    /**
     * Method to set the offset of the standard banner.
     *
     * @param leftOffset The size of the offset to apply to the banner.
     * @param offsetUnit The mathematical unit measure to apply the offset to.
     */
    fun setStandardOffset(leftOffset: Int, offsetUnit: SmartStandardPosition.OffsetUnit) {
        standardController?.setOffset(leftOffset, offsetUnit)
    }

    /**
     * Enables the standard ad exhibition.
     */
    fun enableStandard() {
        standardController?.enable()
    }

    /**
     * Disables the standard ad exhibition.
     */
    fun disableStandard() {
        standardController?.disable()
    }

    /**
     * Returns the placements configured for standard ads or empty array if not configured.
     * @return List of all String placements configured for standard ads.
     **/
    fun getStandardPlacements(): List<String> {
        return standardController?.placements ?: arrayListOf()
    }

//----------------------------------------------------------------------------------------------------------------//

    /**
     * Attempts to show an interstitial advertisement for the informed placement.
     *
     * @param placement       The placement for which the advertisement is to be shown.
     * @param triggerName     The name of the trigger that provoked the showing of the interstitial ad.
     * @return Whether the interstitial controller accepted the request; false if there is no controller.
     */
    fun tryToShowInterstitial(placement: String, triggerName: String): Boolean {
        return interstitialController?.let {
            // The trigger name is stored before tryToShow so that the presentation events raised
            // by this attempt can read it through getTriggerName.
            it.triggerName = triggerName
            it.tryToShow(placement)
        } ?: false
    }

    /**
     * Returns the placements configured for interstitial ads or empty array if not configured.
     * @return List of all String placements configured for interstitial ads.
     **/
    fun getInterstitialPlacements(): List<String> {
        return interstitialController?.placements ?: arrayListOf()
    }

//----------------------------------------------------------------------------------------------------------------//

    /**
     * Attempts to show a rewarded advertisement.
     *
     * @param placement       The placement for which the advertisement is to be shown.
     * @param triggerName     The name of the trigger that provoked the showing of the rewarded ad.
     * @param clickSource     The source of the click that requested the rewarded ad.
     */
    fun tryToShowRewarded(placement: String, triggerName: String, clickSource: String) {
        rewardedController?.let {
            logger.verbose("AdTypeManager | TryingToShow Rewarded: $placement")
            it.triggerName = triggerName
            it.tryToShow(placement, clickSource)
        }
    }

    /**
     * Checks whether a rewarded advertisement is available at the moment.
     * This call is synchronous and should be executed on the UI thread.
     *
     * @param resetLoaderIfAdExpired Indicates whether the loader instance must be reset if ad is expired
     * @return A boolean informing whether or not the advertisement is available.
     * Returns false if there is no rewarded controller.
     */
    @UiThread
    fun checkRewardedAvailable(resetLoaderIfAdExpired: Boolean): Boolean {
        // Returns false when there is no rewarded controller, for example before initialize has
        // completed or after destroy.
        return rewardedController?.checkNetworkAdReady(resetLoaderIfAdExpired) ?: false
    }

    /**
     * Returns the placements configured for rewarded ads or empty array if not configured.
     * @return List of all String placements configured for rewarded ads.
     **/
    fun getRewardedPlacements(): List<String> {
        return rewardedController?.placements ?: arrayListOf()
    }

//----------------------------------------------------------------------------------------------------------------//

    private fun sendOnAdPresentationFinishedEvent(
        adTypeController: AdTypeController,
        placement: String,
        presentationSuccess: Boolean,
        shouldReward: Boolean?
    ) {
        val payload = HashMap<String, Any>().apply {
            put("adPlacement", placement)
            put("adFormat", adTypeController.adFormat)
            put("presentationSuccess", presentationSuccess)
            // HashMap<String, Any> cannot hold null values, so optional keys are added only when
            // present. A null trigger name or shouldReward leaves its key out of the payload.
            adTypeController.triggerName?.let { put("triggerName", it) }
            shouldReward?.let { put("shouldReward", it) }
        }
        sendEvent(this, eventDispatcher, logger, "SmartAdsEvent_OnAdPresentationFinished", payload)
    }

    private fun sendOnAdPresentationEvent(
        adTypeController: AdTypeController,
        placement: String,
        clickSource: String?
    ) {
        val payload = HashMap<String, Any>().apply {
            put("adPlacement", placement)
            put("adFormat", adTypeController.adFormat)
            adTypeController.triggerName?.let { put("triggerName", it) }
            // The key is "click_source", and it is omitted when the click source is null.
            clickSource?.let { put("click_source", it) }
        }
        sendEvent(this, eventDispatcher, logger, "SmartAdsEvent_OnAdPresentation", payload)
    }

//----------------------------------------------------------------------------------------------------------------//

    override fun onFullscreenAdClosed(controller: AdTypeController, placement: String, shouldReward: Boolean?) {
        resumeFullscreenControllerAndSendOnAdPresentationFinishedEvent(
            controller, placement, true, shouldReward
        )
    }

    override fun onFullscreenAdPresentationError(controller: AdTypeController, placement: String) {
        // A failed presentation always reports presentationSuccess=false and shouldReward=false,
        // so the payload carries an explicit shouldReward=false rather than omitting it.
        resumeFullscreenControllerAndSendOnAdPresentationFinishedEvent(controller, placement, false, false)
    }

    override fun onFullscreenAdPresentationStart(
        controller: AdTypeController,
        placement: String,
        clickSource: String?
    ) {
        // Every controller is paused, including the one about to present, before the presentation
        // event is sent. This keeps the banner and the other fullscreen format idle while a
        // fullscreen ad is on screen.
        standardController?.pause()
        interstitialController?.pause()
        rewardedController?.pause()
        sendOnAdPresentationEvent(controller, placement, clickSource)
    }

    private fun resumeFullscreenControllerAndSendOnAdPresentationFinishedEvent(
        adTypeController: AdTypeController,
        placement: String,
        presentationSuccess: Boolean,
        shouldReward: Boolean?
    ) {
        standardController?.resume()
        // Only the standard controller and the other fullscreen controller are resumed here. The
        // controller that reported the close or error is not resumed by this method, although
        // onFullscreenAdPresentationStart paused all three.
        if (adTypeController is InterstitialController) {
            rewardedController?.resume()
        } else if (adTypeController is RewardedController) {
            interstitialController?.resume()
        }
        sendOnAdPresentationFinishedEvent(adTypeController, placement, presentationSuccess, shouldReward)
    }

}
