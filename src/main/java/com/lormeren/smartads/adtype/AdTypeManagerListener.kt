package com.lormeren.smartads.adtype

interface AdTypeManagerListener {
    /**
     * Called once the configuration is read, the networks are started and the controllers are
     * built.
     */
    fun onManagerInitialized()
}
