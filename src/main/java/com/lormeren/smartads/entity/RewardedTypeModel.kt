/*
 * Lists the kinds of rewarded ad, each with a readable log value and an event value, and looks a
 * kind up from an event string, either as a nullable result or falling back to UNKNOWN.
 */
package com.lormeren.smartads.entity

/**
 * Derived by default, so "Rewarded Video" gives "rewarded_video".
 */
enum class RewardedTypeModel(val logValue: String, val eventValue: String = logValue.toLowerCase().replace(" ", "_")) {
    UNKNOWN("Unknown"),
    REWARDED_VIDEO("Rewarded Video"),
    INTERSTITIAL_ADAPTED_FOR_REWARDED("Interstitial adapted for Rewarded"),
    REWARDED_INTERSTITIAL("Rewarded Interstitial");

    companion object {
        fun withTypeNameOrNull(value: String?): RewardedTypeModel? {
            value?.let {
                for (model in values()) {
                    // Only the input's case is normalised, so "REWARDED_VIDEO" matches but
                    // "Rewarded Video" returns null.
                    if (model.eventValue == value.toLowerCase()) {
                        return model
                    }
                }
            }

            return null
        }

        /**
         * Null or unmatched input yields UNKNOWN, as does "unknown".
         */
        fun withTypeNameOrUnknown(value: String?): RewardedTypeModel {
            value?.let {
                for (model in values()) {
                    if (model.eventValue == value.toLowerCase()) {
                        return model
                    }
                }
            }

            return UNKNOWN
        }
    }
}
