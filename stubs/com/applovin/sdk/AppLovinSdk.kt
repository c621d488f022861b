// Stand-in for the AppLovin SDK (an ad service): any non-blank zone id or bid token loads an ad.
package com.applovin.sdk

import android.content.Context

class AppLovinAd(val id: String)

enum class AppLovinAdSize { BANNER, LEADER, MREC }

interface AppLovinAdLoadListener {
    fun adReceived(ad: AppLovinAd?)
    fun failedToReceiveAd(errorCode: Int)
}

interface AppLovinAdDisplayListener {
    fun adDisplayed(ad: AppLovinAd?)
    fun adHidden(ad: AppLovinAd?)
}

interface AppLovinAdClickListener {
    fun adClicked(ad: AppLovinAd?)
}

interface AppLovinAdRewardListener {
    fun userRewardVerified(ad: AppLovinAd?, params: MutableMap<*, *>?)
    fun userOverQuota(ad: AppLovinAd?, params: MutableMap<*, *>?)
    fun userRewardRejected(ad: AppLovinAd?, params: MutableMap<*, *>?)
    fun validationRequestFailed(ad: AppLovinAd?, responseCode: Int)
}

interface AppLovinAdVideoPlaybackListener {
    fun videoPlaybackBegan(ad: AppLovinAd?)
    fun videoPlaybackEnded(ad: AppLovinAd?, percentViewed: Double, wasFullyWatched: Boolean)
}

class AppLovinAdService {
    fun loadNextAdForZoneId(zoneId: String, listener: AppLovinAdLoadListener) = load(zoneId, listener)

    fun loadNextAdForAdToken(token: String, listener: AppLovinAdLoadListener) = load(token, listener)

    /**
     * Answers at once, on the calling thread: blank ids fail with 204 and any other id becomes an
     * ad. The real ad service fetches over the network and answers later.
     */
    private fun load(id: String, listener: AppLovinAdLoadListener) =
        if (id.isBlank()) listener.failedToReceiveAd(204) else listener.adReceived(AppLovinAd(id))
}

object AppLovinSdk {
    lateinit var context: Context
    val adService = AppLovinAdService()

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }
}
