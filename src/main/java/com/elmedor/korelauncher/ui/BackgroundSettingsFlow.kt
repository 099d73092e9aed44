/*
 * Wraps a settings flow so that each collect starts a new upstream collection through a
 * BackgroundSettingsCollector, which yields only the background fields.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.data.settings.LauncherSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BackgroundSettingsFlow(
    private val upstream: Flow<LauncherSettings>
) : Flow<Triple<BackgroundType, String, Float>> {
    override suspend fun collect(
        collector: FlowCollector<Triple<BackgroundType, String, Float>>
    ) {
        // Returns only when upstream completes, and upstream exceptions reach the caller.
        upstream.collect(BackgroundSettingsCollector(collector))
    }
}
