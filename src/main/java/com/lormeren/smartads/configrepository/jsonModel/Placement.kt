/*
 * Pairs a name, an active flag and a description with the placement's own attribute list.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class Placement(
    val name: String,
    val active: Boolean,
    val description: String,
    val attributes: List<Attribute>
)
