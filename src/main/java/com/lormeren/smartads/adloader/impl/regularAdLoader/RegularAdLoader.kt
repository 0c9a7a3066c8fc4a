package com.lormeren.smartads.adloader.impl.regularAdLoader

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderAdReadyState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderLoadingPausedState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderLoadingState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderOnState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderPausedReadyState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderPausedState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderPausedWaitForRetryState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderWaitForRetryState
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdRequestError

/**
 * Loads the network ads as a waterfall, level by level (level is the index in [networkAds]), and
 * waits [initialRetryInSec] before starting again once every level has failed. All the behaviour
 * lives in the states; this class only holds what they share and hands each call to
 * [currentState].
 *
 * @param isAdPrioritySorterEnabled stored only; no sorting is done.
 * @param searchForCachedAd when true, an already loaded ad of any level is looked for before the
 * waterfall starts (reported as PRE_LOOP_CACHE).
 */
class RegularAdLoader(
    val networkAds: List<NetworkAd>,
    initialRetryInSec: Int,
    val isAdPrioritySorterEnabled: Boolean,
    var adLoaderListener: AdLoaderListener?,
    adType: AdTypeModel,
    val searchForCachedAd: Boolean = false
) : AdLoader, NetworkAdLoaderListener {

    val logger: SmartAdsLogger = DefaultLogger(javaClass.simpleName, adType.logValue)
    val loaderLogIdentifier = "${javaClass.simpleName}@${hashCode()}"

    val retryTimer = StateConsciousTimer(initialRetryInSec * 1000L)

    var loadingNetworkAd: NetworkAd? = null
    var readyNetworkAd: NetworkAd? = null

    val onState: RegularAdLoaderState = RegularAdLoaderOnState(this)
    val loadingState: RegularAdLoaderState = RegularAdLoaderLoadingState(this)
    val loadingPausedState: RegularAdLoaderState = RegularAdLoaderLoadingPausedState(this)
    val adReadyState: RegularAdLoaderState = RegularAdLoaderAdReadyState(this)
    val pausedReadyState: RegularAdLoaderState = RegularAdLoaderPausedReadyState(this)
    val waitForRetryState: RegularAdLoaderState = RegularAdLoaderWaitForRetryState(this)
    val pausedWaitForRetry: RegularAdLoaderState = RegularAdLoaderPausedWaitForRetryState(this)
    val pausedState: RegularAdLoaderState = RegularAdLoaderPausedState(this)

    var currentState: RegularAdLoaderState = onState

    init {
        // The ads report their load results to this loader, which passes them to the current state.
        networkAds.forEach { it.adLoaderListener = this }
    }

    override fun fetch() = currentState.fetchAd()
    override fun pause() = currentState.pause()
    override fun resume() = currentState.resume()
    override fun reset() = currentState.reset()
    override fun destroy() = currentState.destroy()

    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) = currentState.onAdReceived(networkAd)

    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) =
        currentState.onAdFailedToLoad(networkAd, "${error.type}: ${error.msg}")
}
