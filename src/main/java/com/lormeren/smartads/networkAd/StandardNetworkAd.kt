package com.lormeren.smartads.networkAd

import android.graphics.RectF
import android.view.View

/**
 * A banner ad: the view the presenter places on screen and its size.
 */
interface StandardNetworkAd : NetworkAd {
    val view: View
    val size: RectF
}
