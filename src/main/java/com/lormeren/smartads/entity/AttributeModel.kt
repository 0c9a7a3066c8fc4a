/*
 * A named configuration value of any type, printed as "name -> value". The nested enum lists the
 * known attribute keys with the fallback values used by the typed list lookups.
 */
package com.lormeren.smartads.entity

open class AttributeModel<T>(val name: String, val value: T) {
    override fun toString(): String {
        return "$name -> $value"
    }

    /**
     * defaultValue is Any, but the list getters cast it to Number, String or Boolean, so each
     * default must match the getter used for that key.
     */
    enum class KnownAttributes(val paramName: String,
                               val defaultValue: Any) {
        STANDARD_PRELOAD("preload_standard", true),
        BANNER_REFRESH_SEC("banner_refresh_sec", 40),
        COOLDOWN_SEC_BETWEEN_PRESENTATIONS("cooldown_between_presentations", 0),
        EVENTS_BEFORE_PRESENTATION("events_before_presentation", 0),
        REQUEST_TIMEOUT_SEC("request_timeout", 20),
        RETRY_DELAY_SEC("retry_delay", 50),
        MUST_SHOW_ADNETWORKS("must_show_adnetworks", ""),
        RETRY_DELAY_SEC_WITH_AD("retry_delay_with_ad", 10),
        SATISFACTORY_LEVEL("satisfactory_level", 0),
        PROBABILITY("probability", 100);
    }
}
