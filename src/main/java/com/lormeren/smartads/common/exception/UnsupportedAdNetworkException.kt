/*
 * Exception whose message names a network and the logValue of an ad type that network cannot
 * serve.
 */
package com.lormeren.smartads.common.exception

import com.lormeren.smartads.entity.AdTypeModel

internal class UnsupportedAdNetworkException(network: String, adType: AdTypeModel) :
        Exception("The network $network has no support for ${adType.logValue}.")
