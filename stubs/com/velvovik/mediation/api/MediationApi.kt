// Stand-in for the mediation SDK (the adapter's host): what it calls and is called by.
package com.velvovik.mediation.api

import com.cleversolutions.ads.AdError
import com.velvovik.mediation.core.*
import com.velvovik.sdk.AdFormat

interface MediationAdLoadCallback {
    fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?)
    fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd)
    fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError)
    fun getLogTag(): String
}

interface MediationAdListener {
    fun onAdImpression(ad: MediationAd)
    fun onAdShowed(ad: MediationAd)
    fun onAdDismissed(ad: MediationAd)
    fun onAdClicked(ad: MediationAd)
    fun onAdFailedToShow(ad: MediationAd, error: AdError)
    fun onUserEarnedReward(ad: MediationAd)
}

interface MediationAdapter {
    fun createAd(format: AdFormat): MediationAd?
}

/** Mediates one network line: [adapter] with [unitId] at [price]. */
object MediationAdFactory {
    var isDevLogsEnabled = false
    var adapter: MediationAdapter? = null
    var unitId = ""
    var price = 0.0
    var lastBid: MediationAdBid? = null

    fun buildRequest(format: AdFormat) = MediationAdUnitRequest(format, unitId, null, null)

    fun buildRequest(
        bid: MediationAdBid,
        callback: MediationAdLoadCallback,
        parentRequest: MediationAdUnitRequest
    ) = MediationAdUnitRequest(parentRequest.format, parentRequest.unitId, bid.bidResponse, callback)
        .also { it.adSizeId = parentRequest.adSizeId }
}
