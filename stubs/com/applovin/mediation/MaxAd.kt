// Stand-in for AppLovin MAX (the bridge's mediation host): an auction's winner, and ad formats.
package com.applovin.mediation

class MaxAd(val adUnitId: String, val revenue: Double)

/**
 * Only three formats; the real MaxAdFormat also has interstitial and rewarded formats.
 */
enum class MaxAdFormat { BANNER, LEADER, MREC }
