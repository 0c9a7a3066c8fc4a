package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

/**
 * An ad is loaded and the listener has been told. Fetching does nothing here: the controllers
 * reset the loader before fetching again. Pausing changes nothing: the listener already has the
 * ad, and going to PAUSED_READY would report it again on resume.
 */
class RegularAdLoaderAdReadyState(regularLoader: RegularAdLoader) : AbstractAdLoaderState(regularLoader) {
    override val name = "READY"
}
