/*
 * Holds a network's tag value, and bannerType is nullable because it may be absent.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class GlobalTag(
    val network: String,
    val value: String,
    val bannerType: String?
)
