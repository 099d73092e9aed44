package com.elmedor.korelauncher.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the stored preferences flow to LauncherSettings.
class SettingsMappedFlow(
    private val upstream: Flow<Preferences>,
) : Flow<LauncherSettings> {
    /**
     * The flow is cold: each collect starts a new upstream collection with a fresh mapping
     * collector.
     */
    override suspend fun collect(collector: FlowCollector<LauncherSettings>) {
        upstream.collect(SettingsMappingCollector(collector))
    }
}
