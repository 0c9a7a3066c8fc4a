package com.lormeren.smartads.adloader.interceptor.impl

import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.interceptor.AbstractNetworkAdInterceptor
import java.util.Date

/**
 * Loading metrics read by the impression, impression-miss and rewarded-start events
 * (CustomEventHelper).
 *
 * The loader's listener callbacks never reach this buffer, so everything is learnt from its two
 * roles: as a loader interceptor it sees each fetch, which starts a load cycle from the first
 * level; as a network-ad interceptor it sees requests, fills, failures, resets and presentations.
 *
 * The counters cover a window that opens at construction and, after a presentation, at the next
 * fetch: not at the presentation itself, because the events of that presentation are built after
 * it and must still read the window that led to it. A reset and fetch without a presentation (an
 * expired ad, a retry) stays in the same window.
 *
 * @param loaderSize number of waterfall levels (waterfall_size)
 */
class AdLoaderMetricsBuffer(val loaderSize: Int) : AbstractNetworkAdInterceptor(), AdLoaderInterceptor {

    /**
     * Whether the last presented ad came from the cache (LOOP_CACHE / PRE_LOOP_CACHE), that is,
     * was not the ad filled by a request of the current load cycle.
     */
    var adIsCached = false
        private set

    var loaderStartTime: Date? = Date()
        private set

    /**
     * Complete waterfall passes, those that ended with the last level failing.
     */
    var loopCount = 0
        private set

    /**
     * Level of the request under way; -1 when none.
     */
    var requestAdLevel = -1
        private set

    var requestCount = 0
        private set

    // The match fields describe fills (requests answered with an ad); -1 and null mean no fill yet.
    var requestCountLastMatch = -1
        private set
    var loopCountFirstMatch = -1
        private set
    var requestCountFirstMatch = -1
        private set
    var adUnitFirstMatch: String? = null
        private set
    var adNetworkFirstMatch: NetworkModel? = null
        private set

    private var presentedInWindow = false

    // Level of the latest request of the pass under way; -1 when no pass is under way.
    private var passLastRequestLevel = -1

    // The ad filled in the current load cycle, if any.
    private var cycleFilledAd: NetworkAd? = null

    override fun fetch() {
        if (presentedInWindow) {
            presentedInWindow = false
            loaderStartTime = Date()
            loopCount = 0
            requestCount = 0
            requestCountLastMatch = -1
            loopCountFirstMatch = -1
            requestCountFirstMatch = -1
            adUnitFirstMatch = null
            adNetworkFirstMatch = null
        }
        passLastRequestLevel = -1
        cycleFilledAd = null
    }

    override fun request(networkAd: NetworkAd) {
        // Going back to a level not above the previous one means the waterfall started again, so
        // the previous pass was complete even though its last failure was not seen here (a request
        // timeout or a refused request reaches the loader directly, and a level that cannot load
        // makes no request).
        if (networkAd.level <= passLastRequestLevel) loopCount++
        passLastRequestLevel = networkAd.level
        requestAdLevel = networkAd.level
        requestCount++
    }

    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {
        if (networkAd.level == requestAdLevel) requestAdLevel = -1
        // A fill ends the pass without completing it.
        passLastRequestLevel = -1
        cycleFilledAd = networkAd

        requestCountLastMatch = requestCount
        if (requestCountFirstMatch == -1) {
            loopCountFirstMatch = loopCount
            requestCountFirstMatch = requestCount
            // Requested rather than defined values, as the events' ad_unit and ad_network are.
            adUnitFirstMatch = networkAd.requestedTag
            adNetworkFirstMatch = networkAd.requestedNetwork
        }
    }

    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {
        if (networkAd.level == requestAdLevel) requestAdLevel = -1
        if (networkAd.level >= loaderSize - 1) {
            loopCount++
            passLastRequestLevel = -1
        }
    }

    /**
     * A reset ad is no longer loading; the request timeout resets the ad before failing it
     * straight to the loader.
     */
    override fun destroy(networkAd: NetworkAd) {
        if (networkAd.level == requestAdLevel) requestAdLevel = -1
    }

    override fun present(networkAd: NetworkAd) {
        adIsCached = cycleFilledAd?.let { isSameAd(it, networkAd) } != true
        presentedInWindow = true
    }

    /**
     * Holds nothing to release, so being called from both interceptor lists is harmless.
     */
    override fun selfDestroy() {}

    // Tag and level identify an ad, as in the loader states.
    private fun isSameAd(first: NetworkAd, second: NetworkAd) =
        first.definedTag == second.definedTag && first.level == second.level
}
