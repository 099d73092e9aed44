/*
 * Exposes recent apps as a Flow. Each collect call collects the upstream preferences through a
 * fresh RecentAppsCollector.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RecentAppsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect(RecentAppsCollector(collector))
    }
}
