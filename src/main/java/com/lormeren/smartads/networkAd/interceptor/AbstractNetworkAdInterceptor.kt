package com.lormeren.smartads.networkAd.interceptor

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdRequestError

/**
 * No-op defaults, so an interceptor overrides only what it reacts to. Requests are allowed.
 */
abstract class AbstractNetworkAdInterceptor : NetworkAdInterceptor {

    override fun canRequestAd(networkAd: NetworkAd): Boolean = true

    override fun request(networkAd: NetworkAd) {}

    override fun present(networkAd: NetworkAd) {}

    override fun destroy(networkAd: NetworkAd) {}

    override fun selfDestroy() {}

    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {}

    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {}
}
