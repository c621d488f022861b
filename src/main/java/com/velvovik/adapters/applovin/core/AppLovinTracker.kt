/*
 * Measures load time on the monotonic clock: onLoadStart stamps the start and onLoadSuccess logs
 * the milliseconds since. There is one shared stamp, so overlapping loads all measure from the
 * latest start.
 */
package com.velvovik.adapters.applovin.core

import android.os.SystemClock
import android.util.Log

internal object AppLovinTracker {

    @Volatile
    private var loadStartMs = 0L

    fun onLoadStart() {
        loadStartMs = SystemClock.elapsedRealtime()
    }

    fun onLoadSuccess() {
        val duration = SystemClock.elapsedRealtime() - loadStartMs
        Log.d("CAS.AI_C", "(D) Core adapter loaded ad in $duration ms")
    }
}
