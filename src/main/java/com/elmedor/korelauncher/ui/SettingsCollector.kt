/*
 * Passes every LauncherSettings value straight to the downstream collector, with no filtering or
 * transformation.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.LauncherSettings
import kotlinx.coroutines.flow.FlowCollector

class SettingsCollector(
    private val downstream: FlowCollector<LauncherSettings>
) : FlowCollector<LauncherSettings> {
    override suspend fun emit(value: LauncherSettings) {
        downstream.emit(value)
    }
}
