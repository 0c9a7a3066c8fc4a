package com.lormeren.smartads.common

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * A countdown of durationMs on the main looper that can be paused and resumed, keeping the time
 * left. The listener is called on the main thread when it reaches zero.
 */
class StateConsciousTimer(private val durationMs: Long) {

    interface ConsciousTimerListener {
        fun onTimerFinished()
    }

    var listener: ConsciousTimerListener? = null

    private val handler = Handler(Looper.getMainLooper())
    private val finish = Runnable {
        running = false
        remainingMs = 0
        listener?.onTimerFinished()
    }

    private var running = false
    private var remainingMs = durationMs
    // elapsedRealtime at the last resume, while running
    private var resumedAt = 0L

    /**
     * Time left in milliseconds.
     */
    val remainingToFinish: Long
        get() = if (running) {
            (remainingMs - (SystemClock.elapsedRealtime() - resumedAt)).coerceAtLeast(0)
        } else {
            remainingMs
        }

    /**
     * Starts or continues the countdown; does nothing while it is already running.
     */
    fun resume() {
        if (running) return
        running = true
        resumedAt = SystemClock.elapsedRealtime()
        handler.postDelayed(finish, remainingMs)
    }

    /**
     * Stops the countdown, keeping the time left.
     */
    fun pause() {
        if (!running) return
        remainingMs = remainingToFinish
        running = false
        handler.removeCallbacks(finish)
    }

    /**
     * Stops the countdown and restores the full duration.
     */
    fun reset() {
        handler.removeCallbacks(finish)
        running = false
        remainingMs = durationMs
    }
}
