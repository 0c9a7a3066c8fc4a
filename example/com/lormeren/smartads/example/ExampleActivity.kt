/*
 * A screen that runs SmartAds the way an app would. onCreate builds two buttons, registers an
 * event printer on the shared EventDispatcher, creates the manager, gives it a listener, and only
 * then starts it. The listener marks the screen initialized and turns on the standard banner. The
 * run code polls that flag and clicks the buttons. Pause, resume and destroy are passed on to the
 * manager, and the printer is removed on destroy.
 */
package com.lormeren.smartads.example

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.AdTypeManagerListener

/**
 * An app screen that uses SmartAds as an app does: starts it, shows the banner once it is ready,
 * prints every event, and has two buttons that try an interstitial and a rewarded ad.
 */
class ExampleActivity : Activity() {

    /**
     * Public so the runner can call performClick on the buttons directly.
     */
    lateinit var interstitialButton: Button
    lateinit var rewardedButton: Button
    /**
     * Becomes true only inside onManagerInitialized; the runner polls it to know when to stop
     * waiting for a served config.
     */
    var initialized = false
        private set
    private lateinit var manager: AdTypeManager
    /**
     * Kept in a field so the very same instance can be removed in onDestroy.
     */
    private val events = EventDispatcher.EventListener { name, params -> println("  event  $name $params") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        interstitialButton = Button(this).apply { text = "Interstitial"; setOnClickListener { showInterstitial() } }
        rewardedButton = Button(this).apply { text = "Rewarded"; setOnClickListener { showRewarded() } }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(interstitialButton)
            addView(rewardedButton)
        })

        // Registered before the manager is created, so events raised while it starts are printed
        // too.
        EventDispatcher.getInstance().addEventListener(events)
        manager = AdTypeManager.init(this, EventDispatcher.getInstance())
        // Set before initialize() in case initialization completes during that call, which would
        // otherwise leave the callback unheard.
        manager.listener = object : AdTypeManagerListener {
            override fun onManagerInitialized() {
                initialized = true
                println("  SmartAds initialized: standard ${manager.getStandardPlacements()}, " +
                        "interstitial ${manager.getInterstitialPlacements()}, rewarded ${manager.getRewardedPlacements()}")
                // Enabled only here, because the controllers exist only once initialization has
                // finished.
                manager.enableStandard()
            }
        }
        // When the intent lacks the extra, the default true makes the bundled local config the one
        // used.
        manager.initialize(intent.getBooleanExtra(FORCE_LOCAL_CONFIG, true), false, false)
    }

    private fun showInterstitial() {
        // Only the first placement is tried; with an empty list the message is printed and the
        // method returns, since println gives Unit.
        val placement = manager.getInterstitialPlacements().firstOrNull() ?: return println("  no interstitial placement")
        println("  tryToShowInterstitial($placement, button) -> ${manager.tryToShowInterstitial(placement, "button")}")
    }

    private fun showRewarded() {
        val placement = manager.getRewardedPlacements().firstOrNull() ?: return println("  no rewarded placement")
        // Availability is printed for information only; the show is attempted whatever it
        // returned.
        println("  checkRewardedAvailable -> ${manager.checkRewardedAvailable(false)}; tryToShowRewarded($placement, button, button)")
        manager.tryToShowRewarded(placement, "button", "button")
    }

    override fun onResume() {
        super.onResume()
        manager.resume()
    }

    /**
     * The manager is paused before the framework pause.
     */
    override fun onPause() {
        manager.pause()
        super.onPause()
    }

    override fun onDestroy() {
        // The manager is destroyed before the printer is removed, so events raised while it shuts
        // down are still printed.
        manager.destroy()
        EventDispatcher.getInstance().removeEventListener(events)
        super.onDestroy()
    }

    companion object {
        /**
         * The runner sets this intent extra to false when it serves a config, so the screen then
         * fetches that config instead of the local one.
         */
        const val FORCE_LOCAL_CONFIG = "forceLocalConfig"
    }
}
