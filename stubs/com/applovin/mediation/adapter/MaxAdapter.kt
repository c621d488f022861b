// Stand-in for AppLovin MAX (the bridge's mediation host): what a network adapter implements.
package com.applovin.mediation.adapter

import android.app.Activity
import android.view.View
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters

class MaxAdapterError(val code: Int) {
    companion object {
        val NO_FILL = MaxAdapterError(204)
        val INTERNAL_ERROR = MaxAdapterError(-1)
        val INVALID_CONFIGURATION = MaxAdapterError(-2)
    }
}

interface MaxAdViewAdapter {
    fun onDestroy()

    fun loadAdViewAd(
        parameters: MaxAdapterResponseParameters,
        format: MaxAdFormat,
        activity: Activity?,
        listener: MaxAdViewAdapterListener
    )
}

/**
 * Only load, display, click, expand and collapse; the real listener also has display-failure and
 * hidden callbacks.
 */
interface MaxAdViewAdapterListener {
    fun onAdViewAdLoaded(view: View)
    fun onAdViewAdLoadFailed(error: MaxAdapterError)
    fun onAdViewAdDisplayed()
    fun onAdViewAdClicked()
    fun onAdViewAdExpanded()
    fun onAdViewAdCollapsed()
}
