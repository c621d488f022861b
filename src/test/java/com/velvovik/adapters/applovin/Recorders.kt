/*
 * Two test doubles that record calls instead of acting on them. HostRecorder plays the mediation
 * host as both load callback and ad listener; it keeps the last loaded ad, the last error and the
 * names of events. MaxRecorder plays MAX's ad-view listener, keeping the last view, the last error
 * and event names. Tests read these fields directly and reset them by hand when they reuse a
 * recorder.
 */
package com.velvovik.adapters.applovin

import android.view.View
import com.applovin.mediation.adapter.*
import com.cleversolutions.ads.AdError
import com.velvovik.mediation.api.*
import com.velvovik.mediation.core.*

// Plays the mediation host
class HostRecorder : MediationAdLoadCallback, MediationAdListener {
    val events = ArrayList<String>()
    // Set only on success and never cleared here.
    var loaded: MediationAd? = null
    // Load failures and show failures share this field, so the later one wins.
    var error: AdError? = null

    override fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?) {}
    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) { loaded = ad }
    override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) { this.error = error }
    // CASUtils uses this as the log tag prefix when the host is the source.
    override fun getLogTag() = "Host"
    override fun onAdImpression(ad: MediationAd) { events += "impression" }
    override fun onAdShowed(ad: MediationAd) { events += "showed" }
    override fun onAdDismissed(ad: MediationAd) { events += "dismissed" }
    override fun onAdClicked(ad: MediationAd) { events += "clicked" }
    override fun onAdFailedToShow(ad: MediationAd, error: AdError) { this.error = error }
    override fun onUserEarnedReward(ad: MediationAd) { events += "reward" }
}

// Plays MAX
class MaxRecorder : MaxAdViewAdapterListener {
    /**
     * Each loaded call replaces the previous view.
     */
    var view: View? = null
    var error: MaxAdapterError? = null
    val events = ArrayList<String>()

    override fun onAdViewAdLoaded(view: View) { this.view = view }
    override fun onAdViewAdLoadFailed(error: MaxAdapterError) { this.error = error }
    override fun onAdViewAdDisplayed() { events += "displayed" }
    override fun onAdViewAdClicked() { events += "clicked" }
    override fun onAdViewAdExpanded() { events += "expanded" }
    override fun onAdViewAdCollapsed() { events += "collapsed" }
}
