/*
 * Chooses the AppLovin ad for a mediation format: ad-view formats get a banner ad, REWARDED gets a
 * rewarded ad, and every other format, such as NATIVE, gets null.
 */
package com.velvovik.adapters.applovin

import com.velvovik.adapters.applovin.demand.AppLovinBannerAd
import com.velvovik.adapters.applovin.demand.AppLovinRewardedAd
import com.velvovik.mediation.api.MediationAdapter
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat

class AppLovinAdapter : MediationAdapter {

    override fun createAd(format: AdFormat): MediationAd? = when {
        format.isAdView -> AppLovinBannerAd()
        format == AdFormat.REWARDED -> AppLovinRewardedAd()
        else -> null
    }
}
