/*
 * Exception raised when a network string cannot be converted to a NetworkModel.
 */
package com.lormeren.smartads.common.exception

internal class InvalidNetworkException(network: String) :
        Exception("Could not convert value ($network) to a NetworkModel.")
