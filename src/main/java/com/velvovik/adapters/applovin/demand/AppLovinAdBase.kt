/*
 * Base for AppLovin-backed mediation ads, which act as their own AppLovin load, display and click
 * listener. loadAd records the request and starts a load by bid token or zone id. The SDK's answer
 * comes back through adReceived or failedToReceiveAd to that request, while display and click
 * events go to the mediation listener. destroy drops the ad, request and listener, so SDK
 * callbacks that arrive afterwards reach no one.
 */
package com.velvovik.adapters.applovin.demand

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.AppLovinErrorMapper
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest

internal abstract class AppLovinAdBase : MediationAd(),
    AppLovinAdLoadListener,
    AppLovinAdDisplayListener,
    AppLovinAdClickListener {

    /**
     * Holds the received AppLovin ad until destroy; BridgeTest reads it to tell a kept ad from a
     * destroyed one.
     */
    var ad: AppLovinAd? = null
    var request: MediationAdUnitRequest? = null
    var unitId = ""

    /**
     * A bid response is loaded as an ad token; otherwise the unit id is the zone id.
     */
    override fun loadAd(request: MediationAdUnitRequest) {
        this.request = request
        unitId = request.unitId
        val bidResponse = request.bidResponse
        // With a bid response the unit id is stored but not sent to the ad service.
        if (bidResponse != null) {
            AppLovinSdk.adService.loadNextAdForAdToken(bidResponse, this)
        } else {
            AppLovinSdk.adService.loadNextAdForZoneId(unitId, this)
        }
    }

    override fun adReceived(ad: AppLovinAd?) {
        this.ad = ad
        // The request is told of this mediation ad, not the AppLovin ad, as the loaded one.
        request?.onSuccess(this)
    }

    override fun failedToReceiveAd(errorCode: Int) {
        // Code 204 becomes NO_FILL; any other code, such as -1, becomes INTERNAL_ERROR.
        request?.onFailure(AppLovinErrorMapper.toAdError(errorCode))
    }

    override fun adDisplayed(ad: AppLovinAd?) {
        // Display and click events are dropped while no listener is set, whether before one is
        // assigned or after destroy.
        listener?.onAdShowed(this)
    }

    override fun adHidden(ad: AppLovinAd?) {
        listener?.onAdDismissed(this)
    }

    override fun adClicked(ad: AppLovinAd?) {
        listener?.onAdClicked(this)
    }

    /**
     * Does not cancel a load in flight; its answer finds request null and is dropped.
     */
    override fun destroy() {
        ad = null
        request = null
        listener = null
    }
}
