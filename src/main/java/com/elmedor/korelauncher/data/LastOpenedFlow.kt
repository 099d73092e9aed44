/*
 * Exposes last-opened timestamps as a Flow. Each collect call collects the upstream preferences
 * through a fresh LastOpenedCollector.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LastOpenedFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Map<String, Long>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Long>>) {
        upstream.collect(LastOpenedCollector(collector))
    }
}
