// Stand-in for the mediation SDK (the adapter's host): ad formats.
package com.velvovik.sdk

enum class AdFormat {
    BANNER, REWARDED, NATIVE;

    val isAdView get() = this == BANNER
}
