package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

class RegularAdLoaderPausedWaitForRetryState(regularLoader: RegularAdLoader) : AbstractAdLoaderState(regularLoader) {
    override val name = "PAUSED_WAITING_RETRY"

    override fun resume() {
        regularLoader.currentState = regularLoader.waitForRetryState
    }

    /**
     * The retry is not loaded while paused: the first level is stored so that resuming the paused
     * state loads it.
     */
    override fun onRetryTimerFinished() {
        regularLoader.loadingNetworkAd = regularLoader.networkAds.first()
        regularLoader.currentState = regularLoader.pausedState
    }
}
