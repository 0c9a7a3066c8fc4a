/*
 * Active loading state. Successes move to adReadyState and report onAdLoaded with how the ad was
 * obtained. Failures either load the next waterfall entry or wait for a retry, and pause hands off
 * to loadingPausedState so the pending result is not lost.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener.LoadMethod.LOOP_CACHE
import com.lormeren.smartads.adloader.AdLoaderListener.LoadMethod.PRE_LOOP_CACHE
import com.lormeren.smartads.adloader.AdLoaderListener.LoadMethod.REQUEST
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.networkAd.NetworkAd

class RegularAdLoaderLoadingState(regularLoader: RegularAdLoader) : AbstractAdLoaderState(regularLoader) {
    override val name = "LOADING"

    override fun pause() {
        regularLoader.currentState = regularLoader.loadingPausedState
    }

    override fun onAdReceived(networkAd: NetworkAd) =
        handleOnAdReceived(networkAd, regularLoader.adReadyState) {
            regularLoader.adLoaderListener?.onAdLoaded(networkAd, REQUEST)
        }

    override fun onAdReceivedFromCache(networkAd: NetworkAd, fromLoop: Boolean) {
        // fromLoop is true when loadAd found the requested entry already loaded, and false when
        // the cache search picked it.
        val method = if (fromLoop) LOOP_CACHE else PRE_LOOP_CACHE
        handleOnAdReceived(networkAd, regularLoader.adReadyState) {
            regularLoader.adLoaderListener?.onAdLoaded(networkAd, method)
        }
    }

    override fun onAdFailedToLoad(networkAd: NetworkAd, errorMessage: String) =
        handleOnAdFailed(
            networkAd,
            errorMessage,
            regularLoader.waitForRetryState,
            regularLoader.loadingState
        ) {
            // handleOnAdFailed has already advanced loadingNetworkAd, so this loads the next entry
            // while staying in loadingState.
            regularLoader.loadingNetworkAd?.let { loadAd(networkAd = it) }
        }
}
