/*
 * Pairs a waterfall name with its list of attributes, and toString prints both.
 */
package com.lormeren.smartads.entity

data class WaterfallModel(val name: String, val attributes: List<AttributeModel<*>>) {
    override fun toString(): String {
        return "WaterfallModel(name=$name, attributes=$attributes)"
    }
}
