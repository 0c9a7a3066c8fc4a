package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

/**
 * Paused with a level still to load, stored in loadingNetworkAd but not requested yet.
 */
class RegularAdLoaderPausedState(regularLoader: RegularAdLoader) : AbstractAdLoaderState(regularLoader) {
    override val name = "PAUSED"

    override fun resume() {
        regularLoader.currentState = regularLoader.loadingState
        regularLoader.loadingNetworkAd?.let { loadAd(networkAd = it) }
    }
}
