/*
 * Typed lookups on an attribute list by a known key. The first attribute whose name equals
 * paramName is taken and its value is cast to the wanted type. The key's defaultValue is returned,
 * with a logged warning, when the name is missing or the value has another type.
 */
package com.lormeren.smartads.entity

import com.lormeren.appengine.log.Logger

private val logger: Logger = Logger.getLogger("SmartAds", AdModelMapper::class.java.name)

/**
 * Converts through Number.toInt, so a Double 2.7 becomes 2 and a Long outside the Int range keeps
 * only its low 32 bits.
 */
fun List<AttributeModel<*>>.getInt(attribute: AttributeModel.KnownAttributes): Int = getAsNumber(attribute).toInt()
fun List<AttributeModel<*>>.getLong(attribute: AttributeModel.KnownAttributes): Long = getAsNumber(attribute).toLong()

/**
 * first throws NoSuchElementException when no name matches, and the catch turns that into the
 * default. With duplicate names, only the earliest entry counts.
 */
private fun List<AttributeModel<*>>.getAsNumber(attribute: AttributeModel.KnownAttributes): Number =
        try {
            (first {
                it.name == attribute.paramName
            }).value as? Number
                ?: run {
                    logger.warn("Attribute \"${attribute.paramName}\" is not a number")
                    // A value stored as a string such as "40" is not a Number, so
                    // BANNER_REFRESH_SEC would fall back to 40 here instead of being parsed.
                    attribute.defaultValue as Number
                }
        } catch (e: NoSuchElementException) {
            logger.warn("Attribute \"${attribute.paramName}\" not found")
            attribute.defaultValue as Number
        }

fun List<AttributeModel<*>>.getString(attribute: AttributeModel.KnownAttributes): String =
        try {
            (first {
                it.name == attribute.paramName
            }).value as? String
                ?: run {
                    logger.warn("Attribute \"${attribute.paramName}\" is not a number")
                    attribute.defaultValue as String
                }
        } catch (e: NoSuchElementException) {
            logger.warn("Attribute \"${attribute.paramName}\" not found")
            attribute.defaultValue as String
        }

/**
 * A string "true" fails the Boolean cast in the same way and yields the default.
 */
fun List<AttributeModel<*>>.getBoolean(attribute: AttributeModel.KnownAttributes): Boolean = try {
    (first {
        it.name == attribute.paramName
    }).value as? Boolean
            ?: run {
                logger.warn("Attribute \"${attribute.paramName}\" is not a boolean")
                attribute.defaultValue as Boolean
            }
} catch (e: NoSuchElementException) {
    logger.warn("Attribute \"${attribute.paramName}\" not found")
    attribute.defaultValue as Boolean
}
