/*
 * Prints a walk-through of both paths on one setup. First a MAX banner placement is served by the
 * mediation line and claimed as MAX's winner. Then a rewarded ad is loaded and shown through the
 * mediation SDK alone. The line's 2.5 CPM clears the placement's 1.5 floor, so the placement
 * should print a banner-sized view and no error.
 */
package com.velvovik.adapters.applovin

import android.os.Bundle
import com.applovin.adview.AppLovinAdView
import com.applovin.mediation.*
import com.applovin.mediation.adapter.parameters.*
import com.applovin.mediation.adapters.*
import com.applovin.sdk.*
import com.velvovik.adapters.applovin.core.*
import com.velvovik.mediation.api.*
import com.velvovik.sdk.*
import org.junit.*
import org.junit.runner.*
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // App start
        AppLovinSdk.initialize(RuntimeEnvironment.getApplication())
        MediationAdFactory.adapter = AppLovinAdapter()
        MediationAdFactory.unitId = "example-zone"
        // Also the price of the rewarded ad loaded later.
        MediationAdFactory.price = 2.5

        // MAX: a banner placement with floor 1.5, then the auction's winner
        val max = MaxRecorder()
        val params = MaxAdapterResponseParameters("example-unit", "1.5", Bundle())
        CASBridgeMediationAdapter().loadAdViewAd(params, MaxAdFormat.BANNER, null, max)
        println("MAX banner placement got: ${(max.view as? AppLovinAdView)?.size} view, error ${max.error?.code}")
        // A revenue of 0.0025 per impression is the same 2.5 CPM the line was priced at.
        val claimed = AppLovinHelpers.claimAd(MaxAd("example-unit", 0.0025))
        println("Auction winner claimed: ${claimed?.javaClass?.simpleName} at ${claimed?.costPerMille}")

        // Mediation: a rewarded load and show
        val host = HostRecorder()
        // A request built without a bid and without the bid-only parameter loads through the
        // adapter at the factory's 2.5 price; initAndLoadAd makes host its callback.
        MediationAdFactory.buildRequest(AdFormat.REWARDED).initAndLoadAd(host)
        val ad = host.loaded!!
        // Set before showing so the show's events are recorded.
        ad.listener = host
        ad.showScreen(host)
        println("Rewarded ${ad.javaClass.simpleName} show: ${host.events}")
    }
}
