package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Re-reads [read] every [intervalMs] while the scope is active, pushing the
 * result into the produced value.
 */
internal suspend fun <T> ProduceStateScope<T>.pollLoop(intervalMs: Long, read: () -> T) {
    while (isActive) {
        // Reads off the main thread; assignment happens back in the producer's context.
        value = withContext(Dispatchers.Default) { read() }
        // Delay follows the read, so the first value appears immediately.
        delay(intervalMs)
    }
}
