/*
 * Reduces each LauncherSettings emission to a triple of its background type, source and dim, and
 * forwards it downstream one for one.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.data.settings.LauncherSettings
import kotlinx.coroutines.flow.FlowCollector

class BackgroundSettingsCollector(
    private val downstream: FlowCollector<Triple<BackgroundType, String, Float>>
) : FlowCollector<LauncherSettings> {
    override suspend fun emit(value: LauncherSettings) {
        // Upstream's emit waits until the downstream collector has handled this triple.
        downstream.emit(
            Triple(value.backgroundType, value.backgroundSource, value.backgroundDim)
        )
    }
}
