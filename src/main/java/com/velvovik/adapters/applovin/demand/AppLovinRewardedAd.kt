/*
 * Loads and shows an AppLovin rewarded video for mediation. A request with a bid response goes to
 * the base loader. Otherwise, an incentivized interstitial for the unit id is preloaded with this
 * object as listener and kept for showing. showScreen reports NOT_READY until an ad is stored,
 * then shows that preloaded instance or creates one for the stored ad. Playback end records full
 * viewing, and on hide the reward is granted only in that case.
 */
package com.velvovik.adapters.applovin.demand

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError

internal class AppLovinRewardedAd : AppLovinAdBase(),
    AppLovinAdRewardListener,
    AppLovinAdVideoPlaybackListener {

    private var interstitial: AppLovinIncentivizedInterstitial? = null
    private var fullyWatched = false

    override fun loadAd(request: MediationAdUnitRequest) {
        if (request.bidResponse != null) {
            super.loadAd(request)
        } else {
            this.request = request
            // The unit id is kept so that showScreen can build an interstitial later when no
            // preloaded instance exists.
            unitId = request.unitId
            val interstitial = AppLovinIncentivizedInterstitial(request.unitId)
            this.interstitial = interstitial
            interstitial.preload(this)
        }
    }

    override fun showScreen(listener: MediationAdListener) {
        val ad = ad
        if (ad == null) {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
            return
        }

        // The flag is reset on every show, so a full view from an earlier showing cannot grant a
        // reward now.
        fullyWatched = false
        val interstitial = interstitial
        if (interstitial != null) {
            // The preloaded instance shows its own loaded ad
            interstitial.show(null, this, this, this, this)
        } else {
            // This branch runs on the bid path, where no instance was preloaded, so the stored ad
            // is passed explicitly.
            val interstitial = AppLovinIncentivizedInterstitial(unitId)
            this.interstitial = interstitial
            interstitial.show(ad, this, this, this, this)
        }
    }

    override fun destroy() {
        super.destroy()
        interstitial = null
    }

    override fun adHidden(ad: AppLovinAd?) {
        if (fullyWatched) {
            listener?.onUserEarnedReward(this)
        }
        // The reward callback fires before the base hide handling, so it reaches the listener
        // ahead of whatever that handling reports.
        super.adHidden(ad)
    }

    override fun videoPlaybackBegan(ad: AppLovinAd?) {
    }

    override fun videoPlaybackEnded(
        ad: AppLovinAd?,
        percentViewed: Double,
        wasFullyWatched: Boolean
    ) {
        fullyWatched = wasFullyWatched
    }

    override fun userRewardVerified(ad: AppLovinAd?, params: MutableMap<*, *>?) {
    }

    override fun userOverQuota(ad: AppLovinAd?, params: MutableMap<*, *>?) {
    }

    override fun userRewardRejected(ad: AppLovinAd?, params: MutableMap<*, *>?) {
    }

    override fun validationRequestFailed(ad: AppLovinAd?, responseCode: Int) {
    }

}
