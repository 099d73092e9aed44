/*
 * Emits immediately, then at each wall-clock minute boundary until cancelled.
 */
package com.elmedor.korelauncher.ui

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun minuteTicker(): Flow<Unit> {
    return flow {
        emit(Unit)
        while (true) {
            val now = System.currentTimeMillis()
            // Waits out the rest of the current minute, so 45,000 ms past waits 15,000 ms.
            val delayMillis = 60_000L - (now % 60_000L)
            delay(delayMillis)
            emit(Unit)
        }
    }
}
