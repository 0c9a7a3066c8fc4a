/*
 * Shared contract letting callers handle any ad controller's placements, trigger name, activity
 * and pause, resume and destroy uniformly.
 */
package com.lormeren.smartads.adtype

import android.app.Activity

interface AdTypeController {
    var placements: List<String>?
    val adFormat: String
    val controllerListener: AdTypeControllerListener
    var triggerName: String?

    fun pause()
    fun resume()
    fun destroy()
    fun setActivity(activity: Activity)
}
