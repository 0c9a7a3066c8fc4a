package com.lormeren.smartads.adloader.interceptor

/**
 * Told by [InterceptableAdLoader] of the calls made to the loader it wraps.
 */
interface AdLoaderInterceptor {
    /**
     * Called before the wrapped loader's fetch, so a fetch starts a new load cycle here first.
     */
    fun fetch()

    fun selfDestroy()
}
