/*
 * Exposes the stored launch counts as a flow; each collect starts one upstream collection and
 * passes the repository along to decode every snapshot.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class LaunchCountsFlow(
    private val upstream: Flow<Preferences>,
    private val repository: HomeRepository
) : Flow<Map<String, Int>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Int>>) {
        upstream.collect(LaunchCountsFlowCollector(collector, repository))
    }
}
