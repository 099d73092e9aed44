package com.elmedor.korelauncher.ui

import androidx.activity.BackEventCompat
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

// Follows the predictive back gesture by moving the drawer with its progress.
internal class BackProgressCollector(
    private val drawerContainerHState: MutableState<Float>,
    private val drawerOffsetPxState: MutableState<Float>,
) : FlowCollector<BackEventCompat> {
    /**
     * A zero height leaves the offset untouched; otherwise height 800 at progress 0.25 gives 200.
     */
    override suspend fun emit(value: BackEventCompat) {
        val h = drawerContainerHState.value
        if (h > 0f) {
            drawerOffsetPxState.value = (h * value.progress.coerceIn(0f, 1f))
        }
    }
}
