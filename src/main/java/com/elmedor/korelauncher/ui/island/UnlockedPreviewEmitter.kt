/*
 * Emits the Unlocked signal into the shared preview flow each time send is called.
 */
package com.elmedor.korelauncher.ui.island

import com.elmedor.korelauncher.data.island.IslandSignal
import kotlinx.coroutines.flow.MutableSharedFlow

internal class UnlockedPreviewEmitter(private val previewSignals: MutableSharedFlow<IslandSignal>) {
    suspend fun send() {
        previewSignals.emit(IslandSignal.Unlocked)
    }
}
