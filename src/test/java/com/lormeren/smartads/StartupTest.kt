/*
 * Checks that SmartAds started on the bundled config (TestApp gets no config) finishes
 * initializing and builds the standard, interstitial and rewarded controllers, each with the one
 * placement the assertions expect.
 */
package com.lormeren.smartads

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private var app: TestApp? = null

    @After
    fun tearDown() {
        app?.stop()
    }

    @Test
    fun startsFromTheBundledConfig() {
        // The app is stored in the field before any assertion runs, so tearDown stops it even when
        // one fails.
        val app = TestApp().also { app = it }
        assertTrue(app.initialized)
        assertNotNull(app.manager.standardController)
        assertNotNull(app.manager.interstitialController)
        assertNotNull(app.manager.rewardedController)
        assertEquals(listOf("standard"), app.manager.getStandardPlacements())
        assertEquals(listOf("level_end"), app.manager.getInterstitialPlacements())
        assertEquals(listOf("extra_life"), app.manager.getRewardedPlacements())
    }
}
