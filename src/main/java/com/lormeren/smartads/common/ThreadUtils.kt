package com.lormeren.smartads.common

import android.os.Handler
import android.os.Looper

/**
 * Posts the block to the main looper. It always runs later, even when called on the main thread.
 */
fun runOnUIThread(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post { block() }
}

/**
 * Runs the action on the main looper after delayMs milliseconds.
 */
fun runDelayed(action: () -> Unit, delayMs: Long) {
    Handler(Looper.getMainLooper()).postDelayed({ action() }, delayMs)
}
