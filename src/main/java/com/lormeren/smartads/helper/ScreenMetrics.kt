package com.lormeren.smartads.helper

import android.app.Activity
import android.content.Context
import com.lormeren.smartads.adtype.AdTypeManager
import kotlin.math.sqrt

object ScreenMetrics {

    /**
     * Diagonal of the activity's display area in inches.
     */
    @JvmStatic
    fun screenSizeInInches(activity: Activity): Double {
        val metrics = activity.resources.displayMetrics
        val widthInches = metrics.widthPixels / metrics.xdpi.toDouble()
        val heightInches = metrics.heightPixels / metrics.ydpi.toDouble()
        return sqrt(widthInches * widthInches + heightInches * heightInches)
    }

    /**
     * A tablet is a device whose smallest screen width is at least 600dp.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600

    /**
     * "tablet" or "phone"; "unknown" when there is no activity to measure.
     */
    @JvmStatic
    fun deviceType(activity: Activity? = AdTypeManager.instance?.activity): String = when {
        activity == null -> "unknown"
        isTablet(activity) -> "tablet"
        else -> "phone"
    }
}
