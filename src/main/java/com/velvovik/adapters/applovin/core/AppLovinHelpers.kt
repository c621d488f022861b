/*
 * Keeps one load bridge per MAX ad unit for the life of the process, plus helpers the bridges use.
 * The placements of an auction call getLoadBridge and share the bridge it creates. claimAd, called
 * with MAX's winner, removes that bridge and lets it hand over its ad. NetworkHelper.reportLoss
 * can put a bridge back so its loaded ad waits for the unit's next auction. Every access to the
 * map holds the map's own lock, so calls may come from any thread.
 */
package com.velvovik.adapters.applovin.core

import android.content.Context
import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest

object AppLovinHelpers {

    // The load bridge of each MAX ad unit's running auction
    private val loadBridges = HashMap<String, AppLovinLoadBridge>()

    /**
     * A single instance; its reportLoss writes into loadBridges.
     */
    internal val networkHelper = NetworkHelper()

    // The first placement of an auction creates the bridge with the network it names
    internal fun getLoadBridge(params: MaxAdapterResponseParameters): AppLovinLoadBridge =
        synchronized(loadBridges) {
            // A later placement naming another network still receives this bridge; BridgeTest
            // expects such a placement to be refused with NO_FILL.
            loadBridges.getOrPut(params.adUnitId) {
                AppLovinLoadBridge(networkHelper.parseNetwork(params))
            }
        }

    /**
     * Returns null when the unit has no bridge, for example on a second claim for the same
     * auction.
     */
    fun claimAd(winnerAd: MaxAd): MediationAd? {
        // Removed before claiming, so the unit's next placement starts a fresh bridge unless
        // reportLoss puts this one back; the claim itself runs outside the lock.
        val loadBridge = synchronized(loadBridges) { loadBridges.remove(winnerAd.adUnitId) }
        return loadBridge?.claimAd(winnerAd.adUnitId, winnerAd)
    }

    internal class NetworkHelper {

        /**
         * Bundle.getString gives null for a missing key, so a placement without a "network"
         * parameter falls back to an empty network name.
         */
        fun parseNetwork(params: MaxAdapterResponseParameters): String =
            params.customParameters.getString("network") ?: ""

        // Keeps the bridge, with its loaded ad, for the unit's next auction
        fun reportLoss(unitId: String, loadBridge: AppLovinLoadBridge, ad: MediationAd) {
            // Overwrites any bridge a newer placement created for the unit in the meantime.
            synchronized(loadBridges) { loadBridges[unitId] = loadBridge }
            Log.d("CAS.AI_C", "(D) Core adapter keeps ad ${ad.costPerMille} for next auction of $unitId")
        }

        fun applyBannerParams(
            request: MediationAdUnitRequest,
            params: MaxAdapterResponseParameters,
            maxFormat: MaxAdFormat,
            context: Context?
        ) {
            // Exhaustive over the three MAX ad-view formats: BANNER, LEADER and MREC become size
            // ids 0, 1 and 2, which DemandTest shows as the AppLovin banner, leader and MREC
            // sizes.
            request.adSizeId = when (maxFormat) {
                MaxAdFormat.BANNER -> 0
                MaxAdFormat.LEADER -> 1
                MaxAdFormat.MREC -> 2
            }
        }

        fun applyNativeParams(request: MediationAdUnitRequest, params: MaxAdapterResponseParameters) {
            // Copies every custom parameter as it is, including the "network" and "with_waterfall"
            // keys the tests set, and replaces any earlier value under the same key.
            for (key in params.customParameters.keySet()) {
                request.setParameter(key, params.customParameters.get(key))
            }
        }

        /**
         * True only while the factory's dev logs are enabled.
         */
        fun shouldReportLoaded(): Boolean = MediationAdFactory.isDevLogsEnabled
    }
}
