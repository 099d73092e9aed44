/*
 * Re-exposes a LauncherSettings flow by routing each collection through a SettingsCollector, so
 * downstream sees the upstream values in the same order.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.LauncherSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsFlow(
    private val upstream: Flow<LauncherSettings>
) : Flow<LauncherSettings> {
    override suspend fun collect(collector: FlowCollector<LauncherSettings>) {
        upstream.collect(SettingsCollector(collector))
    }
}
