/*
 * Holds a maximum request count and a cooldown in seconds, both defaulting to zero.
 */
package com.lormeren.smartads.entity

data class RequestCounterModel(var maxRequests: Int = 0, var cooldownInSec: Int = 0) {
    override fun toString(): String {
        return "RequestCounterModel(maxRequests=$maxRequests, cooldownInSec=$cooldownInSec)"
    }
}
