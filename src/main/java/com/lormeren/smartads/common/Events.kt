package com.lormeren.smartads.common

import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.log.SmartAdsLogger

/**
 * Dispatches the event and logs it. Parameters whose value is null are left out, since the
 * dispatcher takes non-null values.
 */
fun sendEvent(
    eventDispatcher: EventDispatcher,
    logger: SmartAdsLogger,
    eventName: String,
    parameters: Map<String, Any?>
) {
    val payload = withoutNullValues(parameters)
    logger.debug("Sending event $eventName $payload")
    eventDispatcher.dispatchEvent(eventName, payload)
}

/**
 * The same for callers that log through an appengine Logger; caller names the sender in the log.
 */
fun sendEvent(
    caller: Any,
    eventDispatcher: EventDispatcher,
    logger: Logger,
    eventName: String,
    parameters: Map<String, Any?>
) {
    val payload = withoutNullValues(parameters)
    logger.debug("%s", "${caller.javaClass.simpleName} sending event $eventName $payload")
    eventDispatcher.dispatchEvent(eventName, payload)
}

private fun withoutNullValues(parameters: Map<String, Any?>): Map<String, Any> {
    val payload = HashMap<String, Any>()
    parameters.forEach { (key, value) -> if (value != null) payload[key] = value }
    return payload
}
