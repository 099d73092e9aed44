package com.elmedor.korelauncher.ui.statusbar

import androidx.compose.runtime.ProduceStateScope

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * The first value is published at once; the loop ends when the producer is cancelled.
 */
internal suspend fun ProduceStateScope<Long>.updateCurrentTime(showSeconds: Boolean) {
    while (isActive) {
        value = System.currentTimeMillis()
        // Tick every second when seconds are shown, otherwise every 15 seconds.
        val nextDelay = if (showSeconds) 1_000L else 15_000L
        delay(nextDelay)
    }
}
