// Stand-in for AppLovin MAX (the bridge's mediation host): an auction's winner, and ad formats.
package com.applovin.mediation

/** [revenue] is -1 when unknown. */
class MaxAd(val adUnitId: String, val revenue: Double)

enum class MaxAdFormat { BANNER, LEADER, MREC }
