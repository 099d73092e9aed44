/*
 * Sends a ringer signal set to silent into the shared preview flow; send suspends for as long as
 * emit waits on subscribers.
 */
package com.elmedor.korelauncher.ui.island

import com.elmedor.korelauncher.data.island.IslandSignal
import com.elmedor.korelauncher.data.island.RingerMode
import kotlinx.coroutines.flow.MutableSharedFlow

internal class SilentRingerPreviewEmitter(private val previewSignals: MutableSharedFlow<IslandSignal>) {
    suspend fun send() {
        previewSignals.emit(IslandSignal.Ringer(RingerMode.SILENT))
    }
}
