// Stand-in for the mediation SDK (the adapter's host): its logging.
package com.velvovik.internal

import android.util.Log
import com.velvovik.mediation.api.MediationAdLoadCallback

object CASUtils {
    fun print(source: Any, priority: Int, message: String) {
        val tag = (source as? MediationAdLoadCallback)?.getLogTag() ?: source.javaClass.simpleName
        Log.println(priority, "CAS.AI", tag + message)
    }
}
