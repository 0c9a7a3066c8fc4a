/*
 * Ad formats, each with a log label and an event name that defaults to the lowercased label, e.g.
 * "rewarded interstitial".
 */
package com.lormeren.smartads.entity

enum class AdTypeModel(val logValue: String, val eventValue: String = logValue.toLowerCase()) {
    STANDARD("Standard"),
    INTERSTITIAL("Interstitial"),
    REWARDED("Rewarded"),
    REWARDED_INTERSTITIAL("Rewarded Interstitial"),
    UNKNOWN("Unknown")
}
