package com.lormeren.smartads.adloader

/**
 * Loads one ad out of a waterfall of network ads and reports it to an [AdLoaderListener].
 */
interface AdLoader {
    fun fetch()
    fun pause()
    fun resume()
    fun reset()
    fun destroy()
}
