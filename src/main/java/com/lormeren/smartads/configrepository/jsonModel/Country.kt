/*
 * Holds the name of the country that this configuration belongs to.
 */
package com.lormeren.smartads.configrepository.jsonModel

internal data class Country(
    val name: String
)
