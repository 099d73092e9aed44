/*
 * Exposes the stored minimal-app set as a flow; each collect starts one upstream collection, and
 * MinimalAppsFlowCollector maps every snapshot.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class MinimalAppsFlow(
    private val upstream: Flow<Preferences>
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(MinimalAppsFlowCollector(collector))
    }
}
