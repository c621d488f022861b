// Stand-in for the mediation SDK (the adapter's host): ads, bids and requests.
package com.velvovik.mediation.core

import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.AdError
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.sdk.AdFormat

abstract class MediationAd {
    var costPerMille = 0.0
    var sourceId = 0
    var listener: MediationAdListener? = null

    open fun loadAd(request: MediationAdUnitRequest) {}
    open fun showScreen(listener: MediationAdListener) {}
    open fun destroy() {}
}

interface MediationBannerAd {
    fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View
}

typealias MediationBannerAdRequest = MediationAdUnitRequest

interface MediationAdLoader

class MediationAdBid(val bidResponse: String) : MediationAd() {
    var lastLoss = listOf<Any>()

    fun noticeLoss(code: Int, winnerPrice: Double, reason: String) {
        lastLoss = listOf(code, winnerPrice, reason)
    }

    fun loadAdContent(request: MediationAdUnitRequest, minCpm: Double, timeoutSec: Int) =
        request.loadAdapterAd(costPerMille)
}

class MediationAdUnitRequest(
    val format: AdFormat,
    val unitId: String,
    val bidResponse: String?,
    private var callback: MediationAdLoadCallback?
) {
    var sourceId = 0
    var adSizeId = 0
    val parameters = HashMap<String, Any?>()

    fun setParameter(key: String, value: Any?) {
        parameters[key] = value
    }

    fun forBannerAd(): MediationBannerAdRequest = this

    fun createAdLayout() =
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    fun onSuccess(ad: MediationAd) {
        callback?.onAdLoadSuccess(this, ad)
    }

    fun onFailure(error: AdError) {
        callback?.onAdLoadFailure(this, error)
    }

    fun initAndLoadAd(callback: MediationAdLoadCallback) {
        this.callback = callback
        callback.onAdLoadBegin(this, null)
        if (parameters["cas_mediation_bid_only"] == true) {
            val bid = MediationAdBid(MediationAdFactory.unitId).also { it.costPerMille = MediationAdFactory.price }
            MediationAdFactory.lastBid = bid
            onSuccess(bid)
        } else {
            loadAdapterAd(MediationAdFactory.price)
        }
    }

    internal fun loadAdapterAd(price: Double) {
        val ad = MediationAdFactory.adapter?.createAd(format) ?: return onFailure(AdError.NO_FILL)
        ad.costPerMille = price
        ad.sourceId = sourceId
        ad.loadAd(this)
    }
}
