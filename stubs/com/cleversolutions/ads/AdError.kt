// Stand-in for the mediation SDK (the adapter's host): errors and network names.
package com.cleversolutions.ads

class AdError(val code: Int) {
    companion object {
        val INTERNAL_ERROR = AdError(0)
        val NO_FILL = AdError(3)
        val NOT_READY = AdError(1001)
    }
}

object AdNetwork {
    fun getDisplayName(id: Int) = "Network #$id"
}
