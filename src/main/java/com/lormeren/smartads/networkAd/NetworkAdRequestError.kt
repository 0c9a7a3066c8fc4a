package com.lormeren.smartads.networkAd

/**
 * Why a network ad failed to load. msg is free text from the network (it may be null when the
 * network gives none).
 */
class NetworkAdRequestError(val type: NetworkAdRequestErrorType, val msg: String?) {

    enum class NetworkAdRequestErrorType {
        NO_FILL,
        OTHER,
        TIMEOUT
    }

    override fun toString(): String {
        return "NetworkAdRequestError [type=${type.name}][message=${msg}]"
    }
}
