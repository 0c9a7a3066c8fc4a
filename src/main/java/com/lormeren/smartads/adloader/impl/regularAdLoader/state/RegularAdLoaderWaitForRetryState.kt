package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

/**
 * Every level failed; the retry timer is running.
 */
class RegularAdLoaderWaitForRetryState(regularLoader: RegularAdLoader) : AbstractAdLoaderState(regularLoader) {
    override val name = "WAITING_RETRY"

    /**
     * The timer keeps running while paused.
     */
    override fun pause() {
        regularLoader.currentState = regularLoader.pausedWaitForRetry
    }

    /**
     * The waterfall starts again from its first level, as a fetch from ON does.
     */
    override fun onRetryTimerFinished() {
        regularLoader.currentState = regularLoader.loadingState
        loadAd(regularLoader.searchForCachedAd, regularLoader.networkAds.first())
    }
}
