/*
 * This is the root object that GsonHelper parses, with app and environment details and settings
 * for each ad format.
 */
package com.lormeren.smartads.configrepository.jsonModel

internal data class ConfigData(
    val country: Country,
    val applicationName: String,
    val configurationVersion: Int,
    val environment: String,
    val standard: Standard,
    val nativeAds: NativeAds,
    val fullscreen: Fullscreen,
    val rewardedVideo: RewardedVideo
)
