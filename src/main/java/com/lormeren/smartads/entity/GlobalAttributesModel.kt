package com.lormeren.smartads.entity

/**
 * Global attributes
 * @field configVersion -> It indicates the model's version
 */
data class GlobalAttributesModel(val configVersion: Int? = 0)
