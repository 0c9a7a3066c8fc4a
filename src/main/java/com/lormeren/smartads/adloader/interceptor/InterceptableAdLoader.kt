package com.lormeren.smartads.adloader.interceptor

import com.lormeren.smartads.adloader.AdLoader

/**
 * Forwards every call to [adLoader] and tells the interceptors of each fetch. The loader's
 * listener callbacks do not pass through here: they go straight from the loader to its listener.
 */
class InterceptableAdLoader(
    private val adLoader: AdLoader,
    private val adLoaderInterceptors: List<AdLoaderInterceptor>
) : AdLoader {

    override fun fetch() {
        adLoaderInterceptors.forEach { it.fetch() }
        adLoader.fetch()
    }

    override fun pause() = adLoader.pause()
    override fun resume() = adLoader.resume()
    override fun reset() = adLoader.reset()
    override fun destroy() = adLoader.destroy()
}
