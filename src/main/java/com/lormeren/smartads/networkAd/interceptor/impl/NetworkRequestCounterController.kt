/*
 * Limits how many ad requests each configured network may make before it must wait out a cooldown.
 * Each network in the config gets a Status that holds a request count and a timer built from its
 * cooldown. request() raises the count, and on the request that reaches the limit it starts the
 * timer, which resets that network when it finishes. canRequestAd() refuses while the count is at
 * or above the limit, and present() resets the network at once after an impression. Networks
 * missing from the config are never limited.
 */
package com.lormeren.smartads.networkAd.interceptor.impl

import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.interceptor.AbstractNetworkAdInterceptor
import java.util.HashMap

class NetworkRequestCounterController internal constructor(
    private val networkConfig: Map<NetworkModel, RequestCounterModel>,
    adType: String? = null,
    logger: SmartAdsLogger? = null
) : AbstractNetworkAdInterceptor() {

    private val logger: SmartAdsLogger = logger
        ?: DefaultLogger(
            javaClass.simpleName,
            adTypeLog = adType
        )

    val networkStatus: MutableMap<NetworkModel, Status> = HashMap()

    init {
        networkConfig.entries.forEach {
            // Cooldown seconds become milliseconds here, so 30 seconds gives a 30000 ms timer.
            networkStatus[it.key] = Status(it.value.cooldownInSec * 1000L)
        }
    }

    override fun canRequestAd(networkAd: NetworkAd): Boolean {
        val status = networkStatus[networkAd.definedNetwork]
        val config = networkConfig[networkAd.definedNetwork]

        // A network with no config or no status entry is always allowed to request.
        return if (config != null && status != null) {
            // With maxRequests 3, counts 0, 1 and 2 pass and count 3 is refused until a reset.
            val result = status.currentRequest < config.maxRequests

            if (!result) {
                logger.debug(
                    "Max number of requests (${config.maxRequests}) reached for " +
                            "network ${networkAd.definedNetwork.jsonName}. Waiting " +
                            "${config.cooldownInSec} seconds to allow the network to load again. " +
                            "Remaining: ${status.timer.remainingToFinish / 1000} sec"
                )
            }

            result
        } else {
            true
        }
    }

    override fun request(networkAd: NetworkAd) {
        val status = networkStatus[networkAd.definedNetwork]
        val config = networkConfig[networkAd.definedNetwork]


        if (config != null && status != null) {
            status.incrementRequests()
            // Equality means the timer is armed only once, on the exact request that hits the
            // limit.
            if (config.maxRequests == status.currentRequest) {

                logger.verbose("Maximum requests reached. Resetting in: ${config.cooldownInSec} sec")
                // The listener resets this network when the cooldown timer finishes, which reopens
                // it for requests.
                status.timer.listener = object : StateConsciousTimer.ConsciousTimerListener {
                    override fun onTimerFinished() {
                        reset(networkAd, "cooldown reached")
                    }
                }
                status.timer.resume()
            }
        }
    }

    override fun present(networkAd: NetworkAd) {
        networkStatus[networkAd.definedNetwork]?.let {
            networkConfig[networkAd.definedNetwork]?.let { _ ->
                reset(networkAd, "ad impression")
            }
        }
    }

    fun reset(networkAd: NetworkAd, reason: String) {
        val status = networkStatus[networkAd.definedNetwork]
        val config = networkConfig[networkAd.definedNetwork]

        if (config != null && status != null) {
            logger.verbose("Resetting network (${networkAd.definedNetwork.jsonName}) requests. Reason: $reason")

            // Stops the old timer before its Status is dropped. The new Status starts at count 0
            // with a new timer that has no listener until the limit is reached again.
            status.timer.reset()
            networkStatus[networkAd.definedNetwork] = Status((config.cooldownInSec * 1000).toLong())
        }
    }

    /**
     * Only the timers are stopped here; the request counts are kept.
     */
    override fun selfDestroy() {
        networkStatus.forEach {
            it.value.timer.reset()
        }
    }

    /**
     * Holds one network's request count and the cooldown timer that later clears it.
     */
    class Status(cooldownInMs: Long) {

        internal var currentRequest: Int = 0
        internal var timer: StateConsciousTimer = StateConsciousTimer(cooldownInMs)

        fun incrementRequests() {
            currentRequest++
        }
    }
}
