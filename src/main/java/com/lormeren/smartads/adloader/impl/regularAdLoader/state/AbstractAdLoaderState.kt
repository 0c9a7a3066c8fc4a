/*
 * Base for the regular loader's states. Most callbacks are no-ops here, so each subclass overrides
 * only the events its state reacts to and builds on the shared helpers. All state lives on the
 * RegularAdLoader: loadingNetworkAd is the waterfall entry whose response is awaited,
 * readyNetworkAd is the loaded one, and currentState is the active state. loadAd starts a request
 * and sends its outcome to whichever state is current. handleOnAdReceived and handleOnAdFailed
 * ignore responses from any other entry, and they switch currentState before running the follow-up
 * action.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.networkAd.NetworkAd

abstract class AbstractAdLoaderState(protected val regularLoader: RegularAdLoader) : RegularAdLoaderState {

    override fun fetchAd() {}
    override fun resume() {}
    override fun pause() {}
    override fun onAdReceived(networkAd: NetworkAd) {}
    override fun onAdReceivedFromCache(networkAd: NetworkAd, fromLoop: Boolean) {}
    override fun onAdFailedToLoad(networkAd: NetworkAd, errorMessage: String) {}
    override fun onRetryTimerFinished() {}

    override fun reset() {
        regularLoader.logger.verbose("Resetting ${regularLoader.loaderLogIdentifier}")
        internalDestroy()
    }

    /**
     * Unlike reset, this also drops adLoaderListener, so no further callbacks reach the listener.
     */
    override fun destroy() {
        internalDestroy(true)
    }

    protected fun loadAd(
        searchForCachedAd: Boolean = false,
        networkAd: NetworkAd
    ) = runOnUIThread {
        // With the cache search on, the first already-loaded entry wins and the requested
        // networkAd is skipped. That entry becomes loadingNetworkAd so it passes
        // isExpectedNetworkAd, and it is reported with fromLoop false.
        if (searchForCachedAd) {
            regularLoader.logger.debug("Searching for cached ad...")
            regularLoader.networkAds
                .firstOrNull { it.isLoaded }
                ?.let { adFromCache ->
                    regularLoader.loadingNetworkAd = adFromCache
                    regularLoader.logger.verbose("Ad level ${adFromCache.level} is cached")
                    regularLoader.currentState.onAdReceivedFromCache(adFromCache, false)
                    return@runOnUIThread
                } ?: regularLoader.logger.verbose("No cached ad was found")
        }
        // Set before loading so that a callback fired synchronously by loadAd still matches
        // isExpectedNetworkAd.
        regularLoader.loadingNetworkAd = networkAd
        regularLoader.loadingNetworkAd?.let { loadingNetworkAd ->
            try {
                regularLoader.logger.debug("Loading ad", loadingNetworkAd)
                // An uninitialized entry counts as a failure, so the waterfall advances as it
                // would on a network error. An entry that is already loaded is reported with
                // fromLoop true. Otherwise the result arrives later through onAdReceived or
                // onAdFailedToLoad.
                when {
                    !loadingNetworkAd.isInitialized ->
                        regularLoader.currentState.onAdFailedToLoad(
                            loadingNetworkAd,
                            "Cannot load: ${loadingNetworkAd.definedNetwork} not initialized"
                        )
                    loadingNetworkAd.isLoaded -> {
                        regularLoader.logger.debug("Great! Ad already loaded")
                        regularLoader.currentState.onAdReceivedFromCache(loadingNetworkAd, true)
                    }
                    else -> loadingNetworkAd.loadAd()
                }
            } catch (e: Exception) {
                // An exception thrown while starting the load becomes a failure for the same
                // entry.
                regularLoader.currentState.onAdFailedToLoad(loadingNetworkAd, e.toString())
            }
        }
    }
    protected fun handleOnAdReceived(
        networkAd: NetworkAd,
        nextState: RegularAdLoaderState,
        nextAction: () -> Unit = { }
    ) {
        // Tag and level must both match loadingNetworkAd, so late responses from entries the
        // waterfall has already left are only logged.
        if (isExpectedNetworkAd(networkAd)) {
            regularLoader.readyNetworkAd = networkAd
            regularLoader.loadingNetworkAd = null
            regularLoader.logger.debug("A new ad was loaded", networkAd)
            // The state is switched before nextAction, so anything the listener triggers sees the
            // new state.
            regularLoader.currentState = nextState
            nextAction()
        } else regularLoader.logger.verbose(
            "Oops! I'm not expecting ad from ${networkAd.definedTag}. " +
                    "I'm expecting ${regularLoader.loadingNetworkAd?.definedTag}"
        )
    }

    protected fun handleOnAdFailed(
        networkAd: NetworkAd,
        errorMessage: String,
        onShouldWaitNextState: RegularAdLoaderState,
        onShouldNotWaitNextState: RegularAdLoaderState,
        onShouldNotWaitNextAction: () -> Unit = { }
    ) {
        if (isExpectedNetworkAd(networkAd)) {
            regularLoader.logger.debug("Ad failed to load - [error = $errorMessage]", networkAd)

            // Suppose there are three networkAds. If level 0 fails, loadingNetworkAd becomes
            // networkAds[1] and no wait happens. If level 2 fails, shouldWait is true, the
            // listener hears onFailedToLoadAllTags, and the retry timer starts.
            if (shouldWait()) {
                regularLoader.loadingNetworkAd = null
                regularLoader.currentState = onShouldWaitNextState
                regularLoader.adLoaderListener?.onFailedToLoadAllTags()
                waitForRetry()
            } else {
                regularLoader.loadingNetworkAd = regularLoader.networkAds[networkAd.level + 1]
                regularLoader.currentState = onShouldNotWaitNextState
                onShouldNotWaitNextAction()
            }
        } else regularLoader.logger.verbose(
            "Oops! I'm not expecting ad response from ${networkAd.definedTag}. " +
                    "I'm expecting ${regularLoader.loadingNetworkAd?.definedTag}"
        )
    }

    // True when the ad being loaded is the last one in the waterfall
    private fun shouldWait(): Boolean {
        // If nothing is loading, this returns false.
        return regularLoader.loadingNetworkAd?.let {
            it.level >= regularLoader.networkAds.size - 1
        } ?: false
    }

    private fun isExpectedNetworkAd(networkAd: NetworkAd) =
        networkAd.definedTag == regularLoader.loadingNetworkAd?.definedTag &&
                networkAd.level == regularLoader.loadingNetworkAd?.level

    /**
     * The timer is reset before it is resumed, so each wait runs its full length. The listener
     * asks currentState at finish time, which lets a paused wait state handle the retry
     * differently.
     */
    private fun waitForRetry() = runOnUIThread {
        regularLoader.retryTimer.reset()
        regularLoader.logger.debug("Waiting ${regularLoader.retryTimer.remainingToFinish / 1000} seconds before load ${regularLoader.loaderLogIdentifier} again...")

        regularLoader.retryTimer.listener = object : StateConsciousTimer.ConsciousTimerListener {
            override fun onTimerFinished() {
                regularLoader.currentState.onRetryTimerFinished()
            }
        }
        regularLoader.retryTimer.resume()
    }

    private fun internalDestroy(destroyAdLoaderListener: Boolean = false) {
        regularLoader.logger.verbose("Destroying ${regularLoader.loaderLogIdentifier}")
        regularLoader.loadingNetworkAd = null
        regularLoader.readyNetworkAd = null
        regularLoader.retryTimer.reset()
        // Returning to onState means a later fetchAd starts again from the first entry.
        regularLoader.currentState = regularLoader.onState
        if(destroyAdLoaderListener) regularLoader.adLoaderListener = null
    }
}
