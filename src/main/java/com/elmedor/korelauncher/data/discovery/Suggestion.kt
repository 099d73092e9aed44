package com.elmedor.korelauncher.data.discovery

import androidx.annotation.StringRes

/**
 * Title, body and action are string resource ids, not literal text; priority defaults to 50.
 */
data class Suggestion(
    val feature: KoreFeature,
    @StringRes val titleRes: Int,
    @StringRes val bodyRes: Int,
    @StringRes val actionRes: Int,
    /** Signals this suggestion is tied to. */
    val signals: Set<DiscoverySignal>,
    /** Day-based gate. 0 = no day requirement. */
    val minDays: Int = 0,
    val priority: Int = 50,
    val gesture: HintGesture = HintGesture.NONE
)
