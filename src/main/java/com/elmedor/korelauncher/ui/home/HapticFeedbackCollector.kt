package com.elmedor.korelauncher.ui.home

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/** Collects page changes and triggers haptic feedback for each emitted value. */
private class HapticFeedbackCollector(
    private val scope: CoroutineScope,
    private val view: View
) : FlowCollector<Int> {
    /**
     * Every emitted page produces one tick; the value itself is ignored.
     */
    override suspend fun emit(value: Int) {
        // Failures are swallowed so a haptic error never ends the collection.
        kotlin.runCatching {
            view.performHapticFeedback(android.view.HapticFeedbackConstants.CLOCK_TICK)
        }
    }
}
