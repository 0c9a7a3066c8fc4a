/*
 * Plain internal exception that carries a caller-supplied message about an invalid parameter.
 */
package com.lormeren.smartads.common.exception

internal class InvalidParameterException(message: String) :
        Exception(message)
