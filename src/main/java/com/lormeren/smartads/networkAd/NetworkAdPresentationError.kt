/*
 * Describes why an ad could not be presented, as an error type plus an optional message. Each type
 * carries the reason string that toString prints. Two errors are equal when both type and msg
 * match.
 */
package com.lormeren.smartads.networkAd

class NetworkAdPresentationError(val type: NetworkAdPresentationErrorType, val msg: String?) {

    enum class NetworkAdPresentationErrorType(val eventReasonToMiss: String) {
        AD_ERROR("ad_presentation_error"),
        AD_EXPIRED("ad_expired"),
        AD_DID_NOT_RESPOND("ad_did_not_respond")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NetworkAdPresentationError

        if (type != other.type) return false
        if (msg != other.msg) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        // Combines both fields with the usual 31 multiplier; a null msg adds 0, so equal objects
        // always hash alike.
        result = 31 * result + (msg?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NetworkAdPresentationError [type=${type.eventReasonToMiss}][message=${msg}]"
    }
}
