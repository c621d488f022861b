// Stand-in for the mediation SDK (the adapter's host): its settings.
package com.cleversolutions.ads.android

class AdsSettings {
    var debugMode = false
}

object CAS {
    val settings = AdsSettings()
}
