// Stand-in for AppLovin MAX (the bridge's mediation host): a placement.
package com.applovin.mediation.adapter.parameters

import android.os.Bundle

class MaxAdapterResponseParameters(
    val adUnitId: String,
    val thirdPartyAdPlacementId: String,
    val customParameters: Bundle
)
