/*
 * Exposes hourly counts as a Flow of maps. It collects the upstream preferences through an
 * HourlyCountsCollector, which needs the repository for its decoder.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HourlyCountsFlow(
    private val upstream: Flow<Preferences>,
    private val repository: HomeRepository,
) : Flow<Map<String, Int>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Int>>) {
        // Each collect call wraps its own collector, so separate subscribers never share one.
        upstream.collect(HourlyCountsCollector(
            collector,
            repository,
        ))
    }
}
