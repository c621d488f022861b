/*
 * Robolectric tests of the AppLovin ads on their own, without MAX. load builds a request whose
 * callback is the HostRecorder and has a fresh AppLovinAdapter ad load it. The load finishes
 * within that call, so host.loaded is already set when load returns. The banner test covers sizes,
 * impressions and event mapping; the rewarded tests cover zone and bid loads, reward gating and
 * showing with nothing loaded.
 */
package com.velvovik.adapters.applovin

import com.applovin.adview.*
import com.applovin.sdk.*
import com.cleversolutions.ads.AdError
import com.velvovik.adapters.applovin.demand.AppLovinBannerAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.*
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class DemandTest {
    // JUnit makes a new test-class instance for each test, so each test starts with an empty
    // recorder; it is both the requests' callback and the ads' listener.
    private val host = HostRecorder()

    @Before
    fun setUp() = AppLovinSdk.initialize(RuntimeEnvironment.getApplication())

    // createAd is forced with !!, so this fails for formats the adapter does not serve.
    private fun load(format: AdFormat, zone: String, bid: String? = null) =
        MediationAdUnitRequest(format, zone, bid, host).also { AppLovinAdapter().createAd(format)!!.loadAd(it) }

    @Test
    fun bannerLoadsByZoneAndGivesItsView() {
        val request = load(AdFormat.BANNER, "zone")
        val ad = host.loaded as AppLovinBannerAd
        // One view for each size id from 0 to 2, all from the same loaded ad and request, each
        // createView getting host as listener.
        val views = (0..2).map { request.adSizeId = it; ad.createView(request, host) as AppLovinAdView }
        // AppLovinAdSize.values() is BANNER, LEADER, MREC, matching size ids 0, 1, 2.
        assertEquals(AppLovinAdSize.values().toList(), views.map { it.size })
        // The view takes its layout from createAdLayout, which is MATCH_PARENT wide.
        assertEquals(request.createAdLayout().width, views[0].layoutParams.width)
        // Each createView reports one impression to the listener it was given, although
        // ad.listener is not yet set.
        assertEquals(List(3) { "impression" }, host.events)
        request.adSizeId = 3
        // Size id 3 has no AppLovin size and throws.
        assertThrows(Exception::class.java) { ad.createView(request, host) }

        val view = views[2]
        ad.listener = host
        host.events.clear()
        // With ad.listener now set, opening and closing fullscreen surface as showed and
        // dismissed, and a click as clicked.
        view.eventListener!!.adOpenedFullscreen(ad.ad, view)
        view.eventListener!!.adClosedFullscreen(ad.ad, view)
        view.clickListener!!.adClicked(ad.ad)
        assertEquals(listOf("showed", "dismissed", "clicked"), host.events)
        ad.destroy()
        // Destroying the ad detaches the last view's listeners.
        assertNull(view.eventListener)
    }

    @Test
    fun rewardedByZoneOrBidRewardsOnlyWhenFullyWatched() {
        // The second case has a blank zone, which the ad service here refuses, so it loads only
        // because the bid token is used.
        for ((zone, bid) in listOf("zone" to null, " " to "token")) {
            // Cleared so that a failed load cannot leave the previous case's ad in place.
            host.loaded = null
            load(AdFormat.REWARDED, zone, bid)
            val ad = host.loaded!!
            ad.listener = host
            // userRewardVerified is called on every show here, so the 60 percent case checks that
            // the ad grants the reward only for a full watch.
            for ((percent, events) in listOf(100.0 to "showed reward dismissed", 60.0 to "showed dismissed")) {
                // A shared companion value; it is still 60 after this test.
                AppLovinIncentivizedInterstitial.percentViewed = percent
                host.events.clear()
                ad.showScreen(host)
                assertEquals(events, host.events.joinToString(" "))
            }
        }
    }

    @Test
    fun rewardedWithNothingLoadedIsNotReady() {
        // A rewarded ad shown before any load reports NOT_READY through the listener passed to
        // showScreen.
        AppLovinAdapter().createAd(AdFormat.REWARDED)!!.showScreen(host)
        assertSame(AdError.NOT_READY, host.error)
        // NATIVE is not served, so there is no ad.
        assertNull(AppLovinAdapter().createAd(AdFormat.NATIVE))
    }
}
