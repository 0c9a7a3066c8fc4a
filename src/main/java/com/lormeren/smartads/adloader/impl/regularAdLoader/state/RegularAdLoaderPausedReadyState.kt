/*
 * Holds a loaded ad while paused. resume moves to adReadyState and only then reports the ad,
 * always as REQUEST, even when it came from the cache.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener.LoadMethod.REQUEST
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

class RegularAdLoaderPausedReadyState(regularLoader: RegularAdLoader) : AbstractAdLoaderState(regularLoader) {
    override val name = "PAUSED_READY"

    override fun resume() {
        regularLoader.currentState = regularLoader.adReadyState
        regularLoader.readyNetworkAd?.let { regularLoader.adLoaderListener?.onAdLoaded(it, REQUEST) }
    }
}
