/*
 * Robolectric tests that drive the MAX bridge end to end: each test runs MAX banner placements
 * through CASBridgeMediationAdapter and then claims MAX's winner through AppLovinHelpers.claimAd.
 * setUp installs a factory adapter that records every AppLovin ad it creates, so tests can count
 * loads and check the claimed ad by identity. Each test uses its own ad unit ids, because bridges
 * live in a process-wide map that nothing clears between tests.
 */
package com.velvovik.adapters.applovin

import android.os.Bundle
import com.applovin.adview.AppLovinAdView
import com.applovin.mediation.*
import com.applovin.mediation.adapter.*
import com.applovin.mediation.adapter.parameters.*
import com.applovin.mediation.adapters.*
import com.applovin.sdk.*
import com.velvovik.adapters.applovin.core.*
import com.velvovik.adapters.applovin.demand.*
import com.velvovik.mediation.api.*
import com.velvovik.mediation.core.*
import com.velvovik.sdk.*
import java.util.concurrent.locks.*
import kotlin.concurrent.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.*
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    // Every AppLovin ad the factory creates, in creation order.
    private val created = ArrayList<MediationAd>()

    @Before
    fun setUp() {
        AppLovinSdk.initialize(RuntimeEnvironment.getApplication())
        MediationAdFactory.adapter = object : MediationAdapter {
            override fun createAd(format: AdFormat) = AppLovinAdapter().createAd(format)?.also { created += it }
        }
        // Every waterfall load uses zone "zone" priced at 1.0 CPM, and a bid-only auction bids 1.0
        // with token "zone".
        MediationAdFactory.unitId = "zone"
        MediationAdFactory.price = 1.0
    }

    // Runs one MAX placement on a fresh adapter with no activity; the floor goes in as the
    // placement id string, and the returned recorder holds the view or the error.
    private fun place(unit: String, floor: String, format: MaxAdFormat = MaxAdFormat.BANNER, network: String = "cas", waterfall: Int = 1) =
        MaxRecorder().also {
            // with_waterfall 1 is the default; the bid tests pass 0.
            val custom = Bundle().apply { putString("network", network); putInt("with_waterfall", waterfall) }
            CASBridgeMediationAdapter().loadAdViewAd(MaxAdapterResponseParameters(unit, floor, custom), format, null, it)
        }

    @Test
    fun adBelowFloorGoesToNextPlacementWithLowerFloor() {
        // Floor 2 is above the 1.0 price, so there is no fill, yet the ad has been loaded and
        // kept.
        assertSame(MaxAdapterError.NO_FILL, place("below", "2").error)
        // The floor "0,5" is written with a decimal comma and is accepted as below 1.0. The kept
        // ad fills it, and no second ad is loaded.
        val max = place("below", "0,5")
        assertNotNull(max.view)
        // Only the render impression reaches MAX; there is no expanded.
        assertEquals(listOf("displayed"), max.events)
        assertEquals(1, created.size)
        // MAX revenue is per impression, so 0.001 is the ad's 1.0 CPM, and the claim returns the
        // very ad created for the first placement.
        assertSame(created[0], AppLovinHelpers.claimAd(MaxAd("below", 0.001)))
    }

    @Test
    fun placementsAreRefused() {
        // A non-numeric floor is refused before any load.
        assertSame(MaxAdapterError.INVALID_CONFIGURATION, place("refuse", "abc").error)
        // The first placement made the unit's bridge with network "cas", so a placement naming
        // "other" gets no fill.
        assertSame(MaxAdapterError.NO_FILL, place("refuse", "1", network = "other").error)
        assertNotNull(place("refuse", "1").view)
        // A further load on a unit whose ad already went to MAX, still unclaimed, is refused as an
        // internal error.
        assertSame(MaxAdapterError.INTERNAL_ERROR, place("refuse", "1").error)

        // AppLovinAdService here fails blank zones with 204, which the mappers turn into
        // AdError.NO_FILL and then into MAX's NO_FILL.
        MediationAdFactory.unitId = " "
        assertSame(MaxAdapterError.NO_FILL, place("failed", "1").error)
        MediationAdFactory.unitId = "zone"
        // With the zone valid again, the same unit still gets no fill and loads no new ad. That
        // leaves created at two: the ad from "refuse" and the failed one from "failed".
        assertSame(MaxAdapterError.NO_FILL, place("failed", "1").error)
        assertEquals(2, created.size)
    }

    @Test
    fun bidOnlyLoadsTheBidsContent() {
        // waterfall 0 is the bid-only case; MREC maps to size id 2 and so to an MREC AppLovin
        // view.
        val max = place("bid", "0.5", MaxAdFormat.MREC, waterfall = 0)
        assertEquals(AppLovinAdSize.MREC, (max.view as AppLovinAdView).size)
        // The bid's content was loaded from token "zone", the factory's unit id.
        assertEquals("zone", (created.single() as AppLovinAdBase).ad!!.id)
        assertSame(created[0], AppLovinHelpers.claimAd(MaxAd("bid", 2.0)))
    }

    @Test
    fun bidBelowFloorIsToldItsLoss() {
        // Each case pairs MAX's winner revenue with the expected loss notice. 0.002 becomes code
        // 102 at 2.0 CPM with "Lost to higher price". -1.0 becomes 0.0 with "Unknown price", so a
        // negative revenue is reported as a zero price.
        for ((revenue, loss) in listOf(0.002 to "102 2.0 Lost to higher price", -1.0 to "102 0.0 Unknown price")) {
            // The 1.0 bid is under floor 5, so the placement gets no fill.
            assertSame(MaxAdapterError.NO_FILL, place("loss", "5", waterfall = 0).error)
            assertNull(AppLovinHelpers.claimAd(MaxAd("loss", revenue)))
            assertEquals(loss, MediationAdFactory.lastBid!!.lastLoss.joinToString(" "))
        }
        // A bid below the floor never loads content, so no AppLovin ad is created.
        assertTrue(created.isEmpty())
    }

    @Test
    fun unappliedAdIsKeptOnceThenDestroyed() {
        // First auction: the ad loads at 1.0, misses floor 2, and is kept.
        assertSame(MaxAdapterError.NO_FILL, place("kept", "2").error)
        // The winner at 0.003, a 3.0 CPM, is another source, so nothing is claimed and the ad
        // waits with its content.
        assertNull(AppLovinHelpers.claimAd(MaxAd("kept", 0.003)))
        val ad = created.single() as AppLovinAdBase
        assertNotNull(ad.ad)

        // The second auction reuses the kept ad instead of loading, since created stays at one.
        assertSame(MaxAdapterError.NO_FILL, place("kept", "2").error)
        assertNull(AppLovinHelpers.claimAd(MaxAd("kept", 0.003)))
        assertEquals(1, created.size)
        // After losing again, the kept ad is destroyed, which clears its AppLovin ad.
        assertNull(ad.ad)
    }

    @Test
    fun loadCheckWaitsForTheBridgeInUse() {
        // An empty bundle names no network.
        val params = MaxAdapterResponseParameters("busy", "1", Bundle())
        val loadBridge = AppLovinHelpers.getLoadBridge(params)
        // Reads the bridge's private lock by reflection so the test thread can hold it.
        val lock = loadBridge.javaClass.getDeclaredField("lock").apply { isAccessible = true }.get(loadBridge) as Lock
        lock.lock()
        // checkLoadAllowed on another thread has to wait for that lock, so it is still alive after
        // 500 ms.
        val check = thread { loadBridge.checkLoadAllowed(CASBridgeMediationAdapter(), params) }
        check.join(500)
        assertTrue(check.isAlive)
        // Releasing the lock lets the waiting check finish; the test does not wait for it.
        lock.unlock()
    }
}
