package com.lormeren.smartads

/**
 * Where the standard banner sits over the activity's content.
 */
enum class SmartStandardPosition {
    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    BOTTOM_RIGHT;

    /**
     * Unit of the banner offset: raw pixels, or density-independent pixels scaled by the screen
     * density.
     */
    enum class OffsetUnit {
        PX,
        DP
    }
}
