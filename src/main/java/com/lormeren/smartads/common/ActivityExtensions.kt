package com.lormeren.smartads.common

import android.app.Activity
import android.view.View

/**
 * True when the activity's views include one whose id resource is called name.
 */
fun Activity.hasViewWithName(name: String): Boolean {
    val id = resources.getIdentifier(name, "id", packageName)
    return id != 0 && findViewById<View>(id) != null
}
