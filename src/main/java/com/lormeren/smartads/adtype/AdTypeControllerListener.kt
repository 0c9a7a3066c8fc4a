package com.lormeren.smartads.adtype

/**
 * The defaults on clickSource and shouldReward also apply to implementations, because Kotlin
 * overrides cannot declare their own. Implementations must handle calls that pass null for these
 * two parameters.
 */
interface AdTypeControllerListener {
    /**
     * Will be called when the ad starts the presentation.
     * @param controller: the your initialized [AdTypeController] which controlled the ad presentation
     * @param placement: the placement tag used for the ad provider
     * @param clickSource: your defined source watched when any click comes from your banner
     */
    fun onFullscreenAdPresentationStart(
        controller: AdTypeController,
        placement: String,
        clickSource: String? = null
    )

    /**
     * Will be called if any error is triggered during the presentation
     * @param controller: the your initialized [AdTypeController] which controlled the ad presentation
     * @param placement: the placement tag used for the ad provider
     */
    fun onFullscreenAdPresentationError(controller: AdTypeController, placement: String)

    /**
     * Will be called when the ad is closed.
     * @param controller: the your initialized [AdTypeController] which controlled the ad presentation
     * @param placement: the placement tag used for the ad provider
     * @param shouldReward: informs if the user should receive a reward (used for the Rewarded Ads).
     */
    fun onFullscreenAdClosed(controller: AdTypeController, placement: String, shouldReward: Boolean? = null)
}
