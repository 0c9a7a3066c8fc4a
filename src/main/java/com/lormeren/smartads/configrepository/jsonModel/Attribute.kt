/*
 * Describes one configurable attribute: its value, whether it is required, its possible values and
 * its validator type.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class Attribute(
    val id: Int,
    val name: String,
    val value: String,
    val required: Boolean,
    val description: String,
    val possibleValues: String,
    val validatorType: ValidatorType
)
