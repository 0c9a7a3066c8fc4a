package com.lormeren.smartads.networkAd.interceptor

import android.graphics.RectF
import android.view.View
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType
import com.lormeren.smartads.networkAd.StandardNetworkAd

/**
 * Wraps a network ad so that the interceptors see its requests, load results, presentations and
 * resets. The wrapper, not the inner ad, is what the loader holds and what every callback carries,
 * so an interceptor that fails an ad (the request timeout) fails the wrapper.
 *
 * It is also a StandardNetworkAd, because the loader hands the wrapper to the standard controllers,
 * which cast it: view and size come from the inner ad and throw ClassCastException when the inner
 * ad is not a standard one (only the standard controllers read them).
 */
class InterceptableNetworkAd(
    private val networkAd: NetworkAd,
    private val interceptors: List<NetworkAdInterceptor>
) : StandardNetworkAd, NetworkAd by networkAd {

    override var adLoaderListener: NetworkAdLoaderListener? = null

    override val view: View
        get() = (networkAd as StandardNetworkAd).view
    override val size: RectF
        get() = (networkAd as StandardNetworkAd).size

    init {
        networkAd.adLoaderListener = InnerAdLoaderListener()
    }

    /**
     * A refused request is reported as a load failure without reaching the network; the
     * interceptors are not told of a request that never happened.
     */
    override fun loadAd() {
        val refusedBy = interceptors.firstOrNull { !it.canRequestAd(this) }
        if (refusedBy != null) {
            adLoaderListener?.onNetworkFailedLoadAd(
                this,
                NetworkAdRequestError(NetworkAdRequestErrorType.OTHER, "Request refused by $refusedBy")
            )
            return
        }
        interceptors.forEach { it.request(this) }
        networkAd.loadAd()
    }

    override fun presentAd() {
        interceptors.forEach { it.present(this) }
        networkAd.presentAd()
    }

    override fun reset() {
        interceptors.forEach { it.destroy(this) }
        networkAd.reset()
    }

    override fun selfDestroy() {
        interceptors.forEach { it.destroy(this) }
        networkAd.selfDestroy()
    }

    /**
     * Inner ad load results: the interceptors first, then the loader.
     */
    private inner class InnerAdLoaderListener : NetworkAdLoaderListener {

        override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {
            interceptors.forEach { it.onNetworkFinishLoadAd(this@InterceptableNetworkAd) }
            adLoaderListener?.onNetworkFinishLoadAd(this@InterceptableNetworkAd)
        }

        override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {
            interceptors.forEach { it.onNetworkFailedLoadAd(this@InterceptableNetworkAd, error) }
            adLoaderListener?.onNetworkFailedLoadAd(this@InterceptableNetworkAd, error)
        }
    }
}
