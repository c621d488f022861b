/*
 * Converts errors between AppLovin load codes, the mediation SDK's AdError and MAX adapter errors,
 * and words why a bid lost to MAX's winner. Both conversions keep only no-fill; every other code
 * collapses to an internal error.
 */
package com.velvovik.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.adapter.MaxAdapterError
import com.cleversolutions.ads.AdError

internal object AppLovinErrorMapper {

    /**
     * AppLovin reports no fill as 204.
     */
    fun toAdError(errorCode: Int): AdError =
        if (errorCode == 204) AdError.NO_FILL else AdError.INTERNAL_ERROR

    /**
     * Compares codes rather than instances, so any AdError carrying the NO_FILL code maps to MAX's
     * NO_FILL.
     */
    fun toMaxError(error: AdError): MaxAdapterError =
        if (error.code == AdError.NO_FILL.code) MaxAdapterError.NO_FILL
        else MaxAdapterError.INTERNAL_ERROR

    /**
     * MAX gives a negative revenue when the winner's price is unknown.
     */
    fun toLossReason(winnerAd: MaxAd): String =
        if (winnerAd.revenue < 0) "Unknown price" else "Lost to higher price"
}
