package com.lormeren.smartads.log

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Writes to the "SmartAds" log under the tag, prefixing each message with the ad type when given,
 * e.g. "[rewarded] Initializing RewardedController".
 */
open class DefaultLogger(tag: String, private val adTypeLog: String? = null) : SmartAdsLogger {

    private val logger: Logger = Logger.getLogger("SmartAds", tag)

    // Messages go in as an argument, never as the format, so a '%' in them is printed as is.
    override fun verbose(message: String) {
        logger.verbose("%s", prefixed(message))
    }

    override fun debug(message: String) {
        logger.debug("%s", prefixed(message))
    }

    override fun debug(message: String, networkAd: NetworkAd?) {
        logger.debug("%s", prefixed(message + (networkAd?.let { " - ${describe(it)}" } ?: "")))
    }

    override fun error(message: String) {
        logger.error("%s", prefixed(message))
    }

    private fun prefixed(message: String): String =
        adTypeLog?.let { "[$it] $message" } ?: message
}

/**
 * The ad fields that identify it in a log line.
 */
internal fun describe(networkAd: NetworkAd): String =
    "[network = ${networkAd.definedNetwork}][level = ${networkAd.level}][tag = ${networkAd.definedTag}]"
