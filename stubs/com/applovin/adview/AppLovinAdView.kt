// Stand-in for the AppLovin SDK (an ad service): a banner View, and a rewarded video that plays at once.
package com.applovin.adview

import android.view.View
import com.applovin.sdk.*

enum class AppLovinAdViewDisplayErrorCode { UNSPECIFIED }

interface AppLovinAdViewEventListener {
    fun adOpenedFullscreen(ad: AppLovinAd?, adView: AppLovinAdView?)
    fun adClosedFullscreen(ad: AppLovinAd?, adView: AppLovinAdView?)
    fun adLeftApplication(ad: AppLovinAd?, adView: AppLovinAdView?)
    fun adFailedToDisplay(ad: AppLovinAd?, adView: AppLovinAdView?, code: AppLovinAdViewDisplayErrorCode?)
}

class AppLovinAdView(val size: AppLovinAdSize) : View(AppLovinSdk.context) {
    var clickListener: AppLovinAdClickListener? = null
    var displayListener: AppLovinAdDisplayListener? = null
    var eventListener: AppLovinAdViewEventListener? = null

    fun setAdClickListener(listener: AppLovinAdClickListener?) { clickListener = listener }
    fun setAdDisplayListener(listener: AppLovinAdDisplayListener?) { displayListener = listener }
    fun setAdViewEventListener(listener: AppLovinAdViewEventListener?) { eventListener = listener }

    fun renderAd(ad: AppLovinAd?) = displayListener?.adDisplayed(ad)

    fun destroy() {
        clickListener = null
        displayListener = null
        eventListener = null
    }
}

class AppLovinIncentivizedInterstitial(val zoneId: String) {
    private var preloaded: AppLovinAd? = null

    fun preload(listener: AppLovinAdLoadListener) {
        AppLovinSdk.adService.loadNextAdForZoneId(zoneId, object : AppLovinAdLoadListener by listener {
            override fun adReceived(ad: AppLovinAd?) {
                preloaded = ad
                listener.adReceived(ad)
            }
        })
    }

    /**
     * Runs the whole show at once, on the calling thread, and verifies the reward whatever
     * percentage was viewed; the real SDK plays the video in its own fullscreen activity and
     * reports events as they happen.
     */
    fun show(
        ad: AppLovinAd?,
        rewardListener: AppLovinAdRewardListener,
        videoListener: AppLovinAdVideoPlaybackListener,
        displayListener: AppLovinAdDisplayListener,
        clickListener: AppLovinAdClickListener
    ) {
        val shown = ad ?: preloaded
        displayListener.adDisplayed(shown)
        videoListener.videoPlaybackBegan(shown)
        videoListener.videoPlaybackEnded(shown, percentViewed, percentViewed >= 100)
        rewardListener.userRewardVerified(shown, null)
        displayListener.adHidden(shown)
    }

    companion object {
        var percentViewed = 100.0
    }
}
