/*
 * Wraps an AppLovin ad as a mediation banner. When the SDK delivers an ad, adReceived stores it
 * and reports success to the pending banner request. Later, createView maps the requested size id
 * to an AppLovin size and builds a view that renders the stored ad, with this object attached as
 * the view's listener. Fullscreen open and close events from that view become shown and dismissed
 * callbacks, and destroy releases the view.
 */
package com.velvovik.adapters.applovin.demand

import android.view.View

import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdSize
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest

internal class AppLovinBannerAd : AppLovinAdBase(), MediationBannerAd, AppLovinAdViewEventListener {

    private var adView: AppLovinAdView? = null

    override fun adReceived(ad: AppLovinAd?) {
        this.ad = ad
        request?.forBannerAd()?.onSuccess(this)
        // The request is cleared after the callback, so a later adReceived cannot report success
        // on the same request again.
        request = null
    }

    override fun createView(
        request: MediationBannerAdRequest,
        listener: MediationAdListener
    ): View {
        // Only size ids 0 to 2 are mapped, so id 2 yields an MREC view and any other id throws
        // instead of returning a view.
        val size = when (request.adSizeId) {
            0 -> AppLovinAdSize.BANNER
            1 -> AppLovinAdSize.LEADER
            2 -> AppLovinAdSize.MREC
            else -> throw Exception("Not supported size")
        }
        val adView = AppLovinAdView(size)
        adView.setAdClickListener(this)
        adView.setAdDisplayListener(this)
        adView.setAdViewEventListener(this)
        adView.layoutParams = request.createAdLayout()
        adView.renderAd(ad)
        // The impression is reported as soon as the view is built and the ad rendered, not when
        // the view is attached to the screen.
        listener.onAdImpression(this)
        this.adView = adView
        return adView
    }

    override fun destroy() {
        super.destroy()
        adView?.destroy()
        // Dropping the reference means a second destroy call does nothing more to the view.
        adView = null
    }

    override fun adHidden(ad: AppLovinAd?) {
    }

    override fun adOpenedFullscreen(ad: AppLovinAd?, adView: AppLovinAdView?) {
        listener?.onAdShowed(this)
    }

    override fun adClosedFullscreen(ad: AppLovinAd?, adView: AppLovinAdView?) {
        listener?.onAdDismissed(this)
    }

    override fun adLeftApplication(ad: AppLovinAd?, adView: AppLovinAdView?) {
    }

    override fun adFailedToDisplay(
        ad: AppLovinAd?,
        adView: AppLovinAdView?,
        code: AppLovinAdViewDisplayErrorCode?
    ) {
    }

}
