/*
 * Checks that Google ad requests carry the non-personalized flag only when GDPR consent is needed
 * but not given, reading the "npa" extra from the AdMob adapter bundle of a freshly built request.
 */
package com.lormeren.smartads.adtype

import com.google.ads.mediation.admob.AdMobAdapter
import com.lormeren.smartads.TestApp
import com.lormeren.smartads.gdpr.GdprManager
import com.lormeren.smartads.networkAd.manager.googleAd.GoogleAdsNetworkAdUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GdprTest {

    @After
    fun tearDown() {
        AdTypeManager.instance?.destroy()
        // GdprManager's flags live outside any app, so they are reset here for later tests.
        GdprManager.needGdpr = false
        GdprManager.hasGdpr = false
    }

    private fun npa(): String? = GoogleAdsNetworkAdUtils.createGoogleAdsAdRequest()
            .getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa")

    private fun npaAfterStart(needs: Boolean, has: Boolean) =
            TestApp(needsGdpr = needs, hasGdpr = has).run { npa().also { stop() } }

    @Test
    fun googleRequestsAskForNonPersonalizedAdsOnlyWithoutNeededConsent() {
        assertNull(npaAfterStart(needs = false, has = false))
        val app = TestApp(needsGdpr = true, hasGdpr = false)
        assertEquals("1", npa())
        // Giving consent at runtime drops the flag from the next request built.
        app.manager.updateGdpr(true)
        assertNull(npa())
    }
}
