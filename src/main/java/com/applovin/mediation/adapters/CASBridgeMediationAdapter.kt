/*
 * Bridges a MAX banner placement into the mediation SDK and relays the resulting banner's events
 * back to MAX. loadAdViewAd gets the load bridge shared by the placement's MAX ad unit and lets it
 * refuse the load with a MAX error. Otherwise it wraps MAX's listener in a CASBridgeAdViewWrapper
 * before starting the load. The wrapper is the only holder of that listener, so it is the route
 * from a started load back to MAX: onLoadError fails through it, and its onAdLoadSuccess renders
 * the banner and hands the view to MAX.
 */
package com.applovin.mediation.adapters

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdViewAdapter
import com.applovin.mediation.adapter.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.velvovik.adapters.applovin.core.AppLovinHelpers
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError

class CASBridgeMediationAdapter : MaxAdViewAdapter {

    /**
     * onDestroy destroys this ad and clears the field, so a destroyed adapter holds no ad.
     */
    var activeAd: MediationAd? = null
    var floor: Double? = null
    var context: Context? = null
    /**
     * Null until a load passes checkLoadAllowed; each allowed load replaces it, so onLoadError
     * reports to the listener of the latest allowed load.
     */
    internal var wrapper: CASBridgeAdViewWrapper? = null

    override fun loadAdViewAd(
        parameters: MaxAdapterResponseParameters,
        format: MaxAdFormat,
        activity: Activity?,
        listener: MaxAdViewAdapterListener
    ) {
        // Set on every load, even one that is then refused; it is null when MAX passes no
        // activity, as the tests do.
        context = activity
        val loadBridge = AppLovinHelpers.getLoadBridge(parameters)
        // A non-null error refuses the placement before any ad is created; BridgeTest expects
        // INVALID_CONFIGURATION for a non-numeric floor and NO_FILL for a placement naming a
        // different network.
        val error = loadBridge.checkLoadAllowed(this, parameters)
        if (error != null) {
            listener.onAdViewAdLoadFailed(error)
            return
        }
        // The wrapper must exist before startLoad, because the load can complete inside that call
        // and report through it.
        wrapper = CASBridgeAdViewWrapper(listener)
        // The mediation format is always BANNER; the MAX format (BANNER, LEADER or MREC) travels
        // alongside.
        loadBridge.startLoad(this, parameters, AdFormat.BANNER, format)
    }

    /**
     * Does nothing if no load has passed the check yet, since wrapper is still null then.
     */
    fun onLoadError(error: MaxAdapterError) {
        wrapper?.listener?.onAdViewAdLoadFailed(error)
    }

    /**
     * Only the ad is released; the wrapper keeps its MAX listener.
     */
    override fun onDestroy() {
        activeAd?.destroy()
        activeAd = null
    }
}

// Relays the mediation ad's events to MAX
internal class CASBridgeAdViewWrapper(val listener: MaxAdViewAdapterListener) : MediationAdListener {

    /**
     * Starts without an ad unit; after applyParameters it reads, for ad unit "below", "CASBridge
     * [below]".
     */
    var logTag = "CASBridge"

    fun applyParameters(params: MaxAdapterResponseParameters) {
        logTag = "CASBridge [${params.adUnitId}]"
    }

    /**
     * The ad must be a MediationBannerAd, else the cast throws. The wrapper itself is passed to
     * createView, so events the view reports while rendering, such as the impression DemandTest
     * sees, arrive here before ad.listener is set.
     */
    fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        val view = (ad as MediationBannerAd).createView(request.forBannerAd(), this)
        // Listening only after the view is rendered keeps its display from reaching MAX as expanded
        ad.listener = this
        // MAX has by now already received displayed for the render impression, so BridgeTest sees
        // events ["displayed"] and no expanded.
        listener.onAdViewAdLoaded(view)
    }

    /**
     * The banner's impression is what MAX counts as displayed.
     */
    override fun onAdImpression(ad: MediationAd) = listener.onAdViewAdDisplayed()

    /**
     * A showed event is read as the banner opening fullscreen, hence expanded; dismissed closes it
     * as collapsed.
     */
    override fun onAdShowed(ad: MediationAd) = listener.onAdViewAdExpanded()

    override fun onAdDismissed(ad: MediationAd) = listener.onAdViewAdCollapsed()

    override fun onAdClicked(ad: MediationAd) = listener.onAdViewAdClicked()

    /**
     * Show failures and rewards have no MAX ad-view callback here and are dropped.
     */
    override fun onAdFailedToShow(ad: MediationAd, error: AdError) {}

    override fun onUserEarnedReward(ad: MediationAd) {}
}
