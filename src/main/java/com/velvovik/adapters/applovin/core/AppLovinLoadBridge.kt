/*
 * Connects a MAX mediation load to a CAS ad unit request and returns the result to the bridge
 * adapter. checkLoadAllowed gates a load, startLoad builds or reuses a request, and the
 * MediationAdLoadCallback methods receive its outcome. claimAd later decides whether MAX gets the
 * ad or a loss is reported for it. The shared fields are changed under one ReentrantLock, and most
 * calls out to the bridge, wrapper or ad happen after it is released. A bid result is not handed
 * to MAX directly: it starts a second content load, and only a non-bid ad becomes the bridge's
 * active ad.
 */
package com.velvovik.adapters.applovin.core

import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.CASBridgeMediationAdapter
import com.velvovik.adapters.applovin.AppLovinErrorMapper
import com.velvovik.internal.CASUtils
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * One instance serves a single network name, and loads whose MAX parameters name another network
 * are refused.
 */
internal class AppLovinLoadBridge(
    private val netName: String
) : MediationAdLoadCallback {

    /**
     * Guards bridge, adUnitRequest, loadedAd, lastError and awaitingLoss; adLoader is written in
     * onAdLoadBegin without it.
     */
    private val lock = ReentrantLock()

    /**
     * The adapter currently bound to a load; it is cleared on failure, on a rejected ad, or once
     * claimAd finds an unapplied ad.
     */
    private var bridge: CASBridgeMediationAdapter? = null

    /**
     * Stays set while a load is running or its result is still held, so startLoad reuses it
     * instead of building a new one.
     */
    private var adUnitRequest: MediationAdUnitRequest? = null
    private var loadedAd: MediationAd? = null
    /**
     * Once onAdLoadFailure sets this, every later checkLoadAllowed returns it, because nothing in
     * this class clears it.
     */
    private var lastError: MaxAdapterError? = null

    private var adLoader: MediationAdLoader? = null
    /**
     * Set after a loss is reported for a non-bid ad, so the next claim of that same ad destroys it
     * instead of reporting again.
     */
    private var awaitingLoss = false

    /**
     * Accepts both decimal separators, e.g. "1.5" and "1,5" both give 1.5, while "abc" gives null.
     */
    private fun parseFloor(floorAsString: String): Double? {
        val floor = runCatching { floorAsString.toDouble() }.getOrNull()
        if (floor == null) {
            return runCatching { floorAsString.replace(',', '.').toDouble() }.getOrNull()
        }
        return floor
    }

    /**
     * Returns the bridge's active ad if one was applied; otherwise any held but unapplied ad is
     * treated as having lost in MAX and null is returned.
     */
    fun claimAd(unitId: String, winnerAd: MaxAd): MediationAd? {
        lock.lock()
        var ad = bridge?.activeAd
        if (ad != null) {
            lock.unlock()

            if (MediationAdFactory.isDevLogsEnabled) {
                Log.i("CAS.AI_C", "(DEBUG) Core adapter applied loaded ad to MAX for $unitId")
            }
            return ad
        }

        ad = loadedAd
        if (ad == null) {
            lock.unlock()

            if (MediationAdFactory.isDevLogsEnabled) {
                Log.d("CAS.AI_C", "(D) Core adapter have no loaded ad for $unitId")
            }
            return null
        }

        // Detaches the adapter so later load callbacks no longer report to it.
        bridge = null

        if (ad is MediationAdBid) {
            loadedAd = null
            lock.unlock()

            // Report loss if bid ad was loaded but not applied in MAX
            try {
                // The winning price is MAX revenue scaled by 1000, e.g. revenue 0.002 gives 2.0,
                // and a negative value is clamped to 0.0.
                ad.noticeLoss(
                    102,
                    maxOf(winnerAd.revenue * 1000, 0.0),
                    AppLovinErrorMapper.toLossReason(winnerAd)
                )
            } catch (e: Throwable) {
                CASUtils.print(this, Log.ERROR, ": Notice loss ${Log.getStackTraceString(e)}")
            }
        } else if (awaitingLoss) {
            loadedAd = null
            awaitingLoss = false
            lock.unlock()

            // Release loaded ad if loss already reported for previous ad
            try {
                ad.destroy()
            } catch (e: Throwable) {
                Log.w("CAS.AI_C", "Destroy ad failed", e)
            }
        } else {
            // The ad stays in loadedAd, so a later startLoad can replay it, and a second claim
            // destroys it.
            awaitingLoss = true
            lock.unlock()

            // Report loss if Ad loaded in bridge but not applied in MAX
            AppLovinHelpers.networkHelper.reportLoss(unitId, this, ad)
        }

        if (MediationAdFactory.isDevLogsEnabled) {
            Log.d("CAS.AI_C", "(D) Core adapter loss in MAX for $unitId")
        }
        return null

    }

    /**
     * Checks run in order: an ad already applied, a stored failure, a network mismatch, then the
     * floor; the first hit is returned.
     */
    fun checkLoadAllowed(
        bridge: CASBridgeMediationAdapter,
        params: MaxAdapterResponseParameters
    ): MaxAdapterError? = lock.withLock {

        if (this.bridge?.activeAd != null) {
            if (MediationAdFactory.isDevLogsEnabled && CAS.settings.debugMode) {
                CASUtils.print(this, Log.DEBUG, ": (D) Skip load with ad already applied in bridge ")
            }
            return MaxAdapterError.INTERNAL_ERROR
        }

        lastError?.let { return it }

        val network = AppLovinHelpers.networkHelper.parseNetwork(params)
        if (netName != network) {
            if (MediationAdFactory.isDevLogsEnabled) {
                CASUtils.print(
                    this,
                    Log.WARN,
                    ": (D) Load skipped for different network: $network current $netName "
                )
            }
            return MaxAdapterError.NO_FILL
        }

        // The floor is read from the third-party placement id and stored on the bridge, where
        // onAdLoadSuccess compares against it.
        bridge.floor = parseFloor(params.thirdPartyAdPlacementId)
        if (bridge.floor == null) {
            if (MediationAdFactory.isDevLogsEnabled) {
                CASUtils.print(this, Log.WARN, ": (D) Skip load with invalid floor ")
            }
            return MaxAdapterError.INVALID_CONFIGURATION
        }

        return null
    }

    fun startLoad(
        bridge: CASBridgeMediationAdapter,
        params: MaxAdapterResponseParameters,
        casFormat: AdFormat,
        maxFormat: MaxAdFormat
    ) {
        lock.lock()
        this.bridge = bridge
        val existingRequest = adUnitRequest
        // A held ad is replayed through onAdLoadSuccess; if the request is still running with no
        // ad, the method returns and waits for its callback.
        if (existingRequest != null) {
            val ad = loadedAd
            lock.unlock()

            if (ad != null) {
                onAdLoadSuccess(existingRequest, ad)
            }
            return
        }
        val request = MediationAdFactory.buildRequest(casFormat)
        adUnitRequest = request
        lock.unlock()

        bridge.wrapper?.applyParameters(params)
        AppLovinTracker.onLoadStart()

        request.sourceId = 33
        // with_waterfall defaults to 1, and any other value restricts the request to bids only.
        if (params.customParameters.getInt("with_waterfall", 1) != 1) {
            request.setParameter("cas_mediation_bid_only", true)
        }

        if (casFormat.isAdView) {
            AppLovinHelpers.networkHelper.applyBannerParams(
                request,
                params,
                maxFormat,
                bridge.context
            )
        } else if (casFormat == AdFormat.NATIVE) {
            AppLovinHelpers.networkHelper.applyNativeParams(request, params)
        }

        request.initAndLoadAd(this)
    }

    override fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?) {
        adLoader = loader
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        lock.lock()
        this.adLoader = null
        this.loadedAd = ad
        val bridge = bridge
        // The ad is kept in loadedAd, where startLoad can replay it or claimAd can report its
        // loss.
        if (bridge == null) {
            lock.unlock()

            if (MediationAdFactory.isDevLogsEnabled) {
                CASUtils.print(this, Log.WARN, ": (D) Ad loaded but bridge is null ")
            }
            return
        }

        val floor = bridge.floor
        val wrapper = bridge.wrapper
        if (floor == null || wrapper == null) {
            this.bridge = null
            lock.unlock()

            bridge.onLoadError(MaxAdapterError.INVALID_CONFIGURATION)
            return
        }
        // Example: cost 0.8 against floor 1.0 gives NO_FILL, and loadedAd and adUnitRequest remain
        // set for reuse.
        if (ad.costPerMille < floor) {
            this.bridge = null
            lock.unlock()

            if (MediationAdFactory.isDevLogsEnabled && CAS.settings.debugMode) {
                CASUtils.print(wrapper, Log.VERBOSE, ": (D) Skip load ad bellow floor: $floor ")
            }
            bridge.onLoadError(MaxAdapterError.NO_FILL)
            return
        }

        // A bid is not applied yet: its content request replaces adUnitRequest, and loadedAd is
        // cleared before the content load starts.
        if (ad is MediationAdBid) {
            loadedAd = null
            if (MediationAdFactory.isDevLogsEnabled && CAS.settings.debugMode) {
                CASUtils.print(wrapper, Log.DEBUG, ": (D) Select loaded bid and try load ad content ")
            }
            val contentRequest = MediationAdFactory.buildRequest(ad, this, request)
            adUnitRequest = contentRequest

            lock.unlock()

            runCatching {
                ad.loadAdContent(contentRequest, 0.001, 5)
            }.onFailure {
                lock.lock()
                adUnitRequest = null
                val currentBridge = this.bridge
                this.bridge = null
                lock.unlock()
                if (currentBridge == null) return
                currentBridge.wrapper?.let { currentWrapper ->
                    CASUtils.print(currentWrapper, Log.ERROR, ": Load ad content failed ${Log.getStackTraceString(it)}")
                }
                currentBridge.onLoadError(MaxAdapterError.INTERNAL_ERROR)
            }
            return
        }

        // Only here does an ad become the bridge's active ad, which claimAd then returns and
        // checkLoadAllowed treats as blocking.
        bridge.activeAd = ad
        loadedAd = null
        adUnitRequest = null
        lock.unlock()

        if (MediationAdFactory.isDevLogsEnabled && CAS.settings.debugMode) {
            CASUtils.print(
                wrapper,
                Log.DEBUG,
                "> ${AdNetwork.getDisplayName(ad.sourceId)}: (D) Loaded ad content"
            )
        }
        if (AppLovinHelpers.networkHelper.shouldReportLoaded()) {
            AppLovinTracker.onLoadSuccess()
        }
        wrapper.onAdLoadSuccess(request, ad)
    }

    /**
     * The mapped error is both stored in lastError and passed to the bridge, and it clears the
     * request so the next startLoad builds a new one.
     */
    override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        val maxError = AppLovinErrorMapper.toMaxError(error)
        lock.lock()
        lastError = maxError
        adUnitRequest = null
        adLoader = null
        val bridge = bridge
        this.bridge = null
        lock.unlock()

        bridge?.onLoadError(maxError)
    }

    /**
     * Reads bridge without the lock, and falls back to "Unbind" when no adapter or wrapper is
     * bound.
     */
    override fun getLogTag(): String = bridge?.wrapper?.logTag ?: "Unbind"
}
