/*
 * Loading state entered after a pause. A request already in flight is kept, but its result leads
 * to paused states that do not notify the listener. resume returns to loadingState.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.networkAd.NetworkAd

class RegularAdLoaderLoadingPausedState(regularLoader: RegularAdLoader) : AbstractAdLoaderState(regularLoader) {
    override val name = "PAUSED_WAITING"

    override fun resume() {
        regularLoader.currentState = regularLoader.loadingState
    }

    override fun onAdReceived(networkAd: NetworkAd) =
        handleOnAdReceived(networkAd, regularLoader.pausedReadyState)

    /**
     * Cache hits and network results are handled alike, and onAdLoaded is held back until
     * PausedReady resumes.
     */
    override fun onAdReceivedFromCache(networkAd: NetworkAd, fromLoop: Boolean) =
        handleOnAdReceived(networkAd, regularLoader.pausedReadyState)

    /**
     * On a failure before the last entry, loadingNetworkAd is advanced but no new load is started
     * while paused.
     */
    override fun onAdFailedToLoad(networkAd: NetworkAd, errorMessage: String) =
        handleOnAdFailed(
            networkAd = networkAd,
            errorMessage = errorMessage,
            onShouldWaitNextState = regularLoader.pausedWaitForRetry,
            onShouldNotWaitNextState = regularLoader.pausedState
        )
}
