package com.lormeren.smartads.configrepository.jsonModel

/**
 * How an attribute's value is read. The constant names are the JSON values.
 */
enum class ValidatorType {
    TEXT,
    NUMERIC,
    BOOLEAN_VALUE
}
