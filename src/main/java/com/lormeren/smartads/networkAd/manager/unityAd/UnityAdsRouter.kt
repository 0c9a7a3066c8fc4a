/*
 * Routes Unity Ads SDK events to one listener per placement id, kept in a single shared map, so
 * several ad wrappers can share one SDK instance. init must run first: it writes consent metadata,
 * starts initialization and marks the state as initializing. Later calls to requestAdForPlacement
 * or isAdAvailable move the state to initialized once the SDK reports it. Load requests answer at
 * once through the listener, while show results arrive later through the SDK callbacks, which look
 * up the listener by placement id and do nothing when none is registered.
 */
package com.lormeren.smartads.networkAd.manager.unityAd

import android.app.Activity
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.unity3d.ads.UnityAds
import com.unity3d.ads.mediation.IUnityAdsExtendedListener
import com.unity3d.ads.metadata.MetaData
import java.util.HashMap

internal object UnityAdsRouter : IUnityAdsExtendedListener {

    private enum class SdkState {
        NOTINITIALIZED, INITIALIZING, INITIALIZED
    }

    /**
     * Groups the SDK's error codes into the coarser kinds passed to UnityAdsRouterListener;
     * fromUnityAdsError never yields NO_FILL or LOAD_ERROR.
     */
    enum class UnityRouterError {
        INITIALIZATION_ERROR, PRESENTATION_ERROR, LOAD_ERROR, NO_FILL, OTHER;

        companion object {
            fun fromUnityAdsError(error: UnityAds.UnityAdsError): UnityRouterError {
                return when (error) {
                    UnityAds.UnityAdsError.NOT_INITIALIZED, UnityAds.UnityAdsError.INITIALIZE_FAILED, UnityAds.UnityAdsError.INIT_SANITY_CHECK_FAIL -> INITIALIZATION_ERROR
                    UnityAds.UnityAdsError.INVALID_ARGUMENT, UnityAds.UnityAdsError.AD_BLOCKER_DETECTED, UnityAds.UnityAdsError.FILE_IO_ERROR, UnityAds.UnityAdsError.DEVICE_ID_ERROR, UnityAds.UnityAdsError.INTERNAL_ERROR -> OTHER
                    UnityAds.UnityAdsError.VIDEO_PLAYER_ERROR, UnityAds.UnityAdsError.SHOW_ERROR -> PRESENTATION_ERROR
                }
            }
        }
    }

    private val logger: DefaultLogger =
        DefaultLogger(UnityAdsRouter::class.java.simpleName, AdTypeModel.INTERSTITIAL.logValue)

    /**
     * Moves only forward: init sets INITIALIZING and updateInitState sets INITIALIZED, and nothing
     * resets it.
     */
    private var initState: SdkState = SdkState.NOTINITIALIZED
    /**
     * Keyed by placement id; adding a second listener for the same id replaces the first, so only
     * the latest one hears that placement's events.
     */
    private val listeners: MutableMap<String, UnityAdsRouterListener> = HashMap()

    fun init(
        activity: Activity,
        gameId: String,
        needsGDPRConsent: Boolean,
        hasGDPRConsent: Boolean
    ) {

        // An in-flight or finished initialization ends the call early, so a gameId or consent
        // passed to a later call is ignored.
        if (initState == SdkState.INITIALIZING || initState == SdkState.INITIALIZED) {
            logger.verbose("init - Cannot init UnityAds SDK. Current statatus: $initState")
            return
        }

        logger.verbose("init - Initializing UnityAds [gameId = $gameId]...")

        // Consent is committed before initialize is called; when it is not needed, no metadata is
        // written.
        if (needsGDPRConsent) {
            val metaData = MetaData(activity)
            metaData.set("gdpr.consent", hasGDPRConsent)
            metaData.commit()
        }


        UnityAds.initialize(activity, gameId, this)

        initState = SdkState.INITIALIZING
    }

    fun isInitialized(): Boolean {
        return UnityAds.isInitialized()
    }

    fun addListener(placementId: String, listener: UnityAdsRouterListener) {
        listeners[placementId] = listener
    }

    fun removeListener(placementId: String) {
        listeners.remove(placementId)
    }

    fun requestAdForPlacement(placementId: String) {
        logger.verbose("requestAdForPlacement - [placement = $placementId]")

        // Re-reads the SDK flag, since init only leaves the state at INITIALIZING.
        updateInitState()

        // Nothing is loaded here; it only reports whether the SDK already has the placement ready.
        // While the SDK is still initializing, this always reports LOAD_ERROR, with the placement
        // state's name as the message.
        if (isAdAvailable(placementId)) {
            listeners[placementId]?.onAdLoaded()
        } else {
            val placementState: UnityAds.PlacementState =
                UnityAds.getPlacementState(placementId)
            listeners[placementId]?.onAdFailedToLoad(
                UnityRouterError.LOAD_ERROR,
                placementState.name
            )
        }
    }

    fun presentAdForPlacement(activity: Activity, placementId: String) {
        UnityAds.show(activity, placementId)
    }

    fun isAdAvailable(placementId: String): Boolean {
        updateInitState()
        return when (initState) {
            SdkState.NOTINITIALIZED, SdkState.INITIALIZING -> false
            // Also false when no listener is registered, so a ready placement that nobody listens
            // to counts as unavailable.
            SdkState.INITIALIZED -> UnityAds.isReady(placementId) && listeners[placementId] != null
        }
    }

    private fun updateInitState() {
        if (UnityAds.isInitialized()) {
            initState = SdkState.INITIALIZED
        }
    }

    // UnityAds Callbacks
    override fun onUnityAdsReady(placementId: String) {
        logger.verbose("onUnityAdsReady - [placementId = $placementId]")
    }

    override fun onUnityAdsStart(placementId: String) {
        logger.verbose("onUnityAdsStart - [placementId = $placementId]")

        listeners[placementId]?.onAdOpened()
    }

    override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {
        logger.verbose(
            "onUnityAdsFinish - [placementId = $placementId] [finishState = $finishState]"
        )
        // COMPLETED is reported as a close, and ERROR as a presentation failure whose message is
        // "ERROR".
        when (finishState) {
            UnityAds.FinishState.COMPLETED -> listeners[placementId]?.onAdClosed()
            UnityAds.FinishState.SKIPPED -> listeners[placementId]?.onAdSkipped()
            UnityAds.FinishState.ERROR -> listeners[placementId]?.onAdFailedToPresent(
                UnityRouterError.PRESENTATION_ERROR,
                finishState.name
            )
        }
    }

    override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, placementId: String) {
        listeners[placementId]?.let { listener ->
            logger.verbose("onUnityAdsError - [placementId = $placementId] [unityAdsError = $unityAdsError]")
            val routeError = UnityRouterError.fromUnityAdsError(unityAdsError)
            // Only presentation errors reach the listener; other kinds are only logged, and errors
            // for placements without a listener are not logged at all.
            when (routeError) {
                UnityRouterError.PRESENTATION_ERROR -> listener.onAdFailedToPresent(
                    routeError,
                    unityAdsError.name
                )
                else -> logger.verbose("onUnityAdsLoadError")
            }
        }
    }

    override fun onUnityAdsClick(placementId: String) {
        logger.verbose("onUnityAdsClick - [placementId = $placementId]")
        listeners[placementId]?.onAdLeftApplication()
    }

    override fun onUnityAdsPlacementStateChanged(
        placementId: String,
        oldState: UnityAds.PlacementState,
        newState: UnityAds.PlacementState
    ) {
        // Placement state changes are not handled.
    }
}
