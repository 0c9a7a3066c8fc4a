/*
 * Fails a network ad request that does not finish within the configured number of seconds.
 * request() records the ad and resumes one shared timer. A success or failure callback clears the
 * ad and resets the timer. If the timer fires first, on the UI thread it resets the ad, reports a
 * TIMEOUT error to the ad's loader listener and sends a timeout event unless the device is
 * offline. Only one ad is tracked at a time, so a new request replaces the one before it.
 */
package com.lormeren.smartads.networkAd.interceptor.impl

import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.helper.ConnectionHelper
import com.lormeren.smartads.helper.CustomEventHelper
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.interceptor.AbstractNetworkAdInterceptor

class NetworkRequestTimeoutController internal constructor(
    private val networkRequestTimeoutInSec: Int,
    private val adType: AdTypeModel,
    logger: SmartAdsLogger? = null,
    private val eventDispatcher: EventDispatcher = EventDispatcher.getInstance()
) : AbstractNetworkAdInterceptor(), StateConsciousTimer.ConsciousTimerListener {

    private val logger: SmartAdsLogger =
        logger ?: DefaultLogger(javaClass.simpleName, adTypeLog = adType.logValue)

    private var currentAd: NetworkAd? = null

    /**
     * A 10 second timeout gives a 10000 ms timer, and this controller receives its finish
     * callback.
     */
    private val requestTimer = StateConsciousTimer(networkRequestTimeoutInSec * 1000L).apply {
        listener = this@NetworkRequestTimeoutController
    }

    override fun onTimerFinished() {
        runOnUIThread {
            logger.verbose("Network timeout reached ($networkRequestTimeoutInSec sec). " +
                    "Resetting network...")

            requestTimer.reset()
            // If a load callback already cleared currentAd, a late timer firing does nothing more.
            currentAd?.let {
                it.reset()
                it.adLoaderListener?.onNetworkFailedLoadAd(
                    it,
                    NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.TIMEOUT,
                    "SmartAds timeout"))

                // When offline, the early return skips the event, but the listener has already
                // been told of the timeout.
                val status = ConnectionHelper.getConnectionStatus()
                when (status) {
                    ConnectionHelper.ConnectionStatus.OFFLINE -> {
                        return@runOnUIThread
                    }
                    else -> sendEvent(
                        eventDispatcher,
                        logger,
                        "AdvertisingEvent_RequestTimeout",
                        CustomEventHelper.buildTimeoutParamMap(it, adType, status, networkRequestTimeoutInSec)
                    )
                }

            }
        }
    }

    override fun request(networkAd: NetworkAd) {
        currentAd = networkAd
        requestTimer.resume()
    }

    /**
     * Clearing the ad and the timer here ends tracking, so this request can no longer time out.
     */
    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {
        currentAd = null
        requestTimer.reset()
    }

    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {
        currentAd = null
        requestTimer.reset()
    }

    override fun toString(): String {
        return "NetworkRequestTimeoutController@${hashCode()} [time configured = $networkRequestTimeoutInSec][adType = ${adType.logValue}]"
    }

    /**
     * Only the timer is reset here; currentAd stays set.
     */
    override fun destroy(networkAd: NetworkAd) {
        requestTimer.reset()
    }

    override fun selfDestroy() {
        requestTimer.reset()
    }
}
