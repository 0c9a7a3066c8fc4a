package com.lormeren.smartads.adtype.fullscreen

import com.lormeren.smartads.adtype.AdTypeController
import com.lormeren.smartads.adtype.AdTypeControllerListener

/**
 * Base of the fullscreen controllers (interstitial and rewarded). It holds the listener, the
 * placements and the trigger name; the format and the lifecycle are left to each controller.
 */
abstract class FullscreenAdTypeController(
    override val controllerListener: AdTypeControllerListener
) : AdTypeController {

    override var placements: List<String>? = null

    override var triggerName: String? = null
}
