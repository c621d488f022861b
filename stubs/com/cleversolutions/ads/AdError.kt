// Stand-in for the mediation SDK (the adapter's host, an ad mediation service): errors and network names.
package com.cleversolutions.ads

class AdError(val code: Int, val message: String) {
    companion object {
        val INTERNAL_ERROR = AdError(0, "Internal error")
        val NO_FILL = AdError(3, "No Fill")
        val NOT_READY = AdError(1001, "Ad are not ready")
    }
}

object AdNetwork {
    fun getDisplayName(id: Int) = "Network #$id"
}
