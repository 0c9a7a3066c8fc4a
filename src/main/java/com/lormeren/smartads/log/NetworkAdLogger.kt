package com.lormeren.smartads.log

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Logger of one network ad: each message carries the ad type and the ad's network, level and tag,
 * plus an event name when given. The ad is read at each log call, not at construction, because the
 * ads build their logger while they are still being constructed.
 */
class NetworkAdLogger(tag: String, private val adTypeLog: String, private val networkAd: NetworkAd) {

    private val logger: Logger = Logger.getLogger("SmartAds", tag)

    // Messages go in as an argument, never as the format, so a '%' in them is printed as is.
    fun verbose(message: String) {
        logger.verbose("%s", line(null, message))
    }

    fun verbose(event: String, message: String) {
        logger.verbose("%s", line(event, message))
    }

    fun debug(message: String) {
        logger.debug("%s", line(null, message))
    }

    fun warn(event: String, message: String) {
        logger.warn("%s", line(event, message))
    }

    fun error(message: String) {
        logger.error("%s", line(null, message))
    }

    fun error(event: String, message: String) {
        logger.error("%s", line(event, message))
    }

    private fun line(event: String?, message: String): String =
        "[$adTypeLog]${describe(networkAd)}" + (event?.let { "[$it]" } ?: "") + " $message"
}
