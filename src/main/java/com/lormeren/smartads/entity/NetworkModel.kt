/*
 * Describes each supported ad network as an enum constant that carries its configuration name, the
 * activity class-name prefixes it uses, and the key of its mediation tag parameter. withName turns
 * a configuration string into a constant by exact, case-sensitive match on jsonName, and throws
 * InvalidNetworkException when nothing matches. isNetworkActivity checks an activity name against
 * every constant's prefixes.
 */
package com.lormeren.smartads.entity

import com.lormeren.smartads.common.exception.InvalidNetworkException

enum class NetworkModel(
    val jsonName: String,
    private val activityPrefixList: List<String>,
    val paramTagMediation: String
) {
    ADMOB("ADMOB", listOf("com.google.android.gms.ads"), "adUnitID"),
    ADX("ADX", listOf("com.google.android.gms.ads"), "adUnitID"),
    /**
     * AD_COLONY has no prefixes, so isNetworkActivity never matches on it.
     */
    AD_COLONY("AD_COLONY", arrayListOf(), "zone"),
    AD_MANAGER("AD_MANAGER", listOf("com.google.android.gms.ads"), "adUnitID"),
    APPLOVIN("APPLOVIN", listOf("com.applovin"), "zone"),
    AUDIENCE_NETWORK("AUDIENCE_NETWORK", listOf("com.facebook.ads"), "placement_id"),
    CHARTBOOST_PUBLISHER("CHARTBOOST_PUBLISHER", listOf("com.chartboost.sdk"), ""),
    LORMEREN_TEST("LORMEREN_TEST", listOf("com.lormeren.gazeustestad.sdk"), ""),
    IRON_SOURCE("IRON_SOURCE", listOf("com.ironsource"), "instanceid"),
    MOPUB("MOPUB", listOf("com.mopub"), "adUnitID"),
    UNITY_ADS("UNITY_ADS", listOf("com.unity3d"), "placementId"),
    VUNGLE("VUNGLE", listOf("com.vungle"), "pid"),
    /**
     * These prefixes are full class names, and startsWith still matches them.
     */
    OATH("OATH", listOf("com.millennialmedia.internal.MMActivity"), ""),
    FYBER("FYBER", listOf("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"), "");

    companion object {
        fun withName(jsonName: String): NetworkModel {
            for (model in values()) {
                if (model.jsonName == jsonName) {
                    return model
                }
            }

            throw InvalidNetworkException("Could not convert value ($jsonName) to a NetworkModel")
        }

        /**
         * Returns on the first hit, so the shared Google prefix being listed three times is
         * harmless; "com.unity3d.ads.AdUnitActivity" returns true through UNITY_ADS.
         */
        fun isNetworkActivity(activityName: String): Boolean {
            for (model in values()) {
                for (prefix in model.activityPrefixList) {
                    if (activityName.startsWith(prefix)) {
                        return true
                    }
                }
            }

            return false
        }
    }
}
